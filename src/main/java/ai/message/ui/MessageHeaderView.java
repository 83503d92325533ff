/*
 * Shows one item in a header area: a tutorial card or, when none is due, a banner ad. Construction
 * reads the default preferences, fixes elapsedSeconds, inflates the header layout and its stub
 * container, and then runs InitializeMessageHeader. That method parses the JSON list of seen card
 * ids and picks the first card whose time threshold has passed and whose id is unseen. Each card's
 * view and close buttons record its id, and RefreshMessages then empties the container and picks
 * again, so cards appear one after another until the ad takes over.
 */
package ai.message.ui;

import ai.message.R;
import ai.message.WebViewActivity;
import ai.message.constants.Constants;
import ai.message.utils.AnalyticsUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

public class MessageHeaderView extends RelativeLayout {

    /**
     * Simple class name, used as the log tag.
     */
    final String mActivity = this.getClass().getSimpleName();

    View messageView;
    TextView messageHeaderTitle;
    TextView messageTitle;
    TextView messageDescription;
    Button messageButton;
    ImageView messageButtonClose;
    LinearLayout viewStubLayout;

    /**
     * Ids of cards already opened or dismissed, loaded from MESSAGE_IDS by InitializeMessageHeader
     * and appended to by MarkMessageRead.
     */
    ArrayList<String> viewedMessages;

    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedPrefEditor;

    View adView;
    AdView adItem;

    Context mContext;

    /**
     * Seconds elapsed since START_TIME, from getElapsedSeconds.
     */
    long elapsedSeconds = 0;

    public MessageHeaderView(Context context) {
        this(context, null);
    }

    public MessageHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setClipChildren(false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Computed once here and reused by RefreshMessages, so a card whose threshold passes while
        // the view is alive appears only after the view is built again.
        elapsedSeconds = getElapsedSeconds();

        Log.d(mActivity, "Elapsed seconds: " + elapsedSeconds);

        inflate(mContext, R.layout.item_message_header, this);

        // The stub is inflated only when found; the container is then found by its own id, and
        // every card and ad is added to it.
        ViewStub stub = findViewById(R.id.viewstub_vertical);
        if (stub != null) stub.inflate();
        viewStubLayout = findViewById(R.id.viewstub_layout);

        InitializeMessageHeader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void InitializeMessageHeader() {

        String messagesString = sharedPref.getString(Constants.MESSAGE_IDS, "");

        Gson gson = new Gson();
        viewedMessages = gson.fromJson(messagesString, new TypeToken<ArrayList<String>>(){}.getType());

        // Gson gives null for the default empty string, so a first run starts from an empty list
        // instead of failing on contains.
        if(viewedMessages == null)
            viewedMessages = new ArrayList<>();

        // Branch order sets display order: 1, 2, 4, then 3. On first launch START_TIME is unset,
        // elapsedSeconds is 0, and the ad shows. Card 4 needs more than 84600 seconds, and card 3
        // needs more than 169200, twice that.
        if(elapsedSeconds > 0 && !viewedMessages.contains("1")) {

            // Builds the card view and points the message fields at it; the setText calls below
            // depend on this running first.
            InflateMessage();
            messageHeaderTitle.setText("Tutorial");
            messageTitle.setText("Understanding the Scores");
            messageDescription.setText("Learn how our AI scores messages and what the scores mean.");
            messageButton.setText("View");

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking must come before refreshing: the refresh rereads MESSAGE_IDS, and
                    // without the new id the same card would be shown again.
                    MarkMessageRead("1");
                    RefreshMessages();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(Constants.TITLE, "Tutorial");
                    intent.putExtra(Constants.URL, mContext.getString(R.string.tutorial_1));
                    mContext.startActivity(intent);
                    // The page URL comes from a string resource; the last Event argument is true
                    // for opening and false for closing, as in the close listener below.
                    AnalyticsUtils.Event(mContext, "Article", "1", true);
                }
            });

            messageButtonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing records the card as seen just like opening, so a dismissed card does
                    // not come back.
                    MarkMessageRead("1");
                    RefreshMessages();
                    AnalyticsUtils.Event(mContext, "Article", "1", false);
                }
            });

        } else if(elapsedSeconds > 0 && !viewedMessages.contains("2")) {

            InflateMessage();
            messageHeaderTitle.setText("Tutorial");
            messageTitle.setText("How to Use Other AIs");
            messageDescription.setText("Try AIs from Google, Microsoft, and Watson.");
            messageButton.setText("View");

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("2");
                    RefreshMessages();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(Constants.TITLE, "Tutorial");
                    intent.putExtra(Constants.URL, mContext.getString(R.string.tutorial_2));
                    mContext.startActivity(intent);
                    AnalyticsUtils.Event(mContext, "Article", "2", true);
                }
            });

            messageButtonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("2");
                    RefreshMessages();
                    AnalyticsUtils.Event(mContext, "Article", "2", false);
                }
            });

        } else if(elapsedSeconds > 84600 && !viewedMessages.contains("4")) {

            // Example: elapsedSeconds 100000 with cards 1 and 2 seen and 4 unseen lands here; once
            // 4 is seen, 100000 is not above 169200, so the ad is shown instead of card 3.
            InflateMessage();
            messageHeaderTitle.setText("Tutorial");
            messageTitle.setText("Unlock Personality Insights");
            messageDescription.setText("Unlock personality insights by adding your messages.");
            messageButton.setText("View");

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("4");
                    RefreshMessages();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(Constants.TITLE, "Tutorial");
                    intent.putExtra(Constants.URL, mContext.getString(R.string.tutorial_4));
                    mContext.startActivity(intent);
                    AnalyticsUtils.Event(mContext, "Article", "4", true);
                }
            });

            messageButtonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("4");
                    RefreshMessages();
                    AnalyticsUtils.Event(mContext, "Article", "4", false);
                }
            });

        } else if(elapsedSeconds > 169200 && !viewedMessages.contains("3")) {

            // Card 3 is checked last, so it appears only after cards 1, 2 and 4 are seen, even
            // when its own threshold passed earlier.
            InflateMessage();
            messageHeaderTitle.setText("Tutorial");
            messageTitle.setText("Neutral Messages");
            messageDescription.setText("Understand what neutral messages are and how they are scored.");
            messageButton.setText("View");

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("3");
                    RefreshMessages();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(Constants.TITLE, "Tutorial");
                    intent.putExtra(Constants.URL, mContext.getString(R.string.tutorial_3));
                    mContext.startActivity(intent);
                    AnalyticsUtils.Event(mContext, "Article", "3", true);
                }
            });

            messageButtonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarkMessageRead("3");
                    RefreshMessages();
                    AnalyticsUtils.Event(mContext, "Article", "3", false);
                }
            });

        } else {
            // Reached when every due card is seen, or when elapsedSeconds is 0 or below.
            InflateAds();
        }
    }

    public void InflateMessage() {
        Log.d(mActivity, "Inflate Message");
        // This view is the parent only for layout parameters and the card is not attached here; it
        // is added to the container with LinearLayout parameters of weight 1 and margins read from
        // dimension resources in pixels, cut to int.
        messageView = LayoutInflater.from(mContext).inflate(R.layout.item_message_default, this, false);
        messageHeaderTitle = messageView.findViewById(R.id.message_header_title);
        messageTitle = messageView.findViewById(R.id.message_title);
        messageDescription = messageView.findViewById(R.id.message_description);
        messageButton = messageView.findViewById(R.id.message_button);
        messageButtonClose = messageView.findViewById(R.id.message_button_close);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.padding_smxx);
        layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.padding_smxx);
        layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.padding_sm);
        layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.padding_sm);
        viewStubLayout.addView(messageView, layoutParams);
    }

    public void InflateAds() {
        Log.d(mActivity, "Inflate Ads");
        adView = LayoutInflater.from(mContext).inflate(R.layout.item_ad, this, false);
        adItem = adView.findViewById(R.id.ad);
        // MobileAds is initialized with an id from resources before a default AdRequest is loaded
        // into the banner and the banner is added.
        MobileAds.initialize(mContext, mContext.getString(R.string.google_ads_api));
        AdRequest adRequest = new AdRequest.Builder().build();
        adItem.loadAd(adRequest);
        viewStubLayout.addView(adView);
    }

    // Seconds elapsed since START_TIME
    public long getElapsedSeconds() {
        // Milliseconds divided by 1000 give whole seconds. With no START_TIME stored the default
        // is now, so the result is 0; the difference is in seconds only if START_TIME is stored in
        // seconds.
        Long currentTime = (new Date().getTime()/1000);
        long startTime = sharedPref.getLong(Constants.START_TIME, currentTime);

        return currentTime - startTime;
    }

    public void RefreshMessages() {
        // Clears the current card or ad first, because InitializeMessageHeader adds a new view to
        // the container on each call that shows something.
        viewStubLayout.removeAllViews();
        this.InitializeMessageHeader();
    }

    public void MarkMessageRead(String id) {

        // Returns early when the list has not been loaded yet.
        if(viewedMessages == null) {
            Log.d(mActivity, "Viewed Messages Null");
            return;
        }

        // A repeated id is stored again; contains still finds it.
        viewedMessages.add(id);

        Gson gson = new Gson();
        String messageIds = gson.toJson(viewedMessages);

        sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString(Constants.MESSAGE_IDS, messageIds);
        // apply updates the in-memory preferences at once, so the reread in RefreshMessages sees
        // the new list while the disk write runs in the background.
        sharedPrefEditor.apply();
    }

}
