package ai.message;

import ai.message.constants.Constants;
import ai.message.service.ClipboardMonitorDemo;
import ai.message.service.ClipboardMonitorService;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.CustomUtils;
import ai.message.utils.Units;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.luolc.emojirain.EmojiRainLayout;

import java.util.Date;

import stream.custompopup.CustomPopupWindow;

/**
 * Intro screen where the user tries the app: long-pressing either chat bubble offers a Copy item
 * that shows a mock notification and plays the closing sequence.
 */
public class IntroDemoFragment extends Fragment {
    final String mActivity = this.getClass().getSimpleName();

    Context mContext;

    boolean paused = false;

    int height;

    LinearLayout mLayout, mChatLeftLayout, mChatRightLayout;
    LinearLayout mChatLeft, mChatRight;
    TextView mText, mChatLeftText, mChatRightText;
    EmojiRainLayout mEmojiRain;
    TextSwitcher mTitle, mSubTitle;

    SharedPreferences sharedPref;

    ImageButton mBtnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, so onCreate and its fields are not
        // rebuilt on rotation; views are rebuilt in onCreateView.
        setRetainInstance(true);

        // The application context outlives any single activity, which matters because this
        // retained fragment keeps it across activity recreation.
        mContext = getActivity().getApplicationContext();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        App.getInstance().RefreshMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_demo, container, false);
        mLayout = view.findViewById(R.id.intro_layout_linear);
        mBtnNext = view.findViewById(R.id.btn_next);

        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);
        mText = view.findViewById(R.id.intro_text);

        // Title
        mTitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(mContext);
                myText.setTextSize(48);
                myText.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));
                myText.setGravity(Gravity.CENTER_HORIZONTAL);
                myText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf"));
                return myText;
            }
        });

        mTitle.setInAnimation(mContext, R.anim.fade_in);
        mTitle.setOutAnimation(mContext, R.anim.fade_out);

        // Initialized with first title
        mTitle.setText("Try It");


        // Subtitle
        mSubTitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(mContext);
                myText.setTextSize(16);
                myText.setTextColor(ContextCompat.getColor(mContext, R.color.textSecondary));
                myText.setGravity(Gravity.CENTER_HORIZONTAL);
                return myText;
            }
        });

        mSubTitle.setInAnimation(mContext, R.anim.fade_in);
        mSubTitle.setOutAnimation(mContext, R.anim.fade_out);

        // Initialized with first subtitle
        mSubTitle.setText("AI Message analyzes messages you copy. Analyze conversations in any app simply by copying a message!");


        // Chat
        mChatLeftLayout = view.findViewById(R.id.chat_left);
        mChatRightLayout = view.findViewById(R.id.chat_right);

        mChatLeft = view.findViewById(R.id.left_message_layout);
        mChatRight = view.findViewById(R.id.right_message_layout);

        mChatLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                CustomUtils.Vibrate(mContext, 50);

                final CustomPopupWindow customPopupWindow = new CustomPopupWindow(getActivity());


                // Init menu layout
                customPopupWindow.initLayout(R.layout.item_popup_menu);

                final ViewGroup menuLayout = (ViewGroup) customPopupWindow.getLayout();

                ViewStub viewStubVertical = menuLayout.findViewById(R.id.viewStubVertical);
                // menu_vertical is looked up only after the stub is inflated, because before that
                // it is not part of the popup's hierarchy.
                viewStubVertical.inflate();

                LinearLayout verticalMenu = menuLayout.findViewById(R.id.menu_vertical);

                View menuItem;


                // Copy menu item
                menuItem = LayoutInflater.from(menuLayout.getContext()).inflate(R.layout.menu_button, null);

                menuItem.findViewById(R.id.button_divider).setVisibility(View.GONE);

                TextView menuText = menuItem.findViewById(R.id.alerttext);

                menuText.setText("Copy");
                menuText.setTextColor(ContextCompat.getColor(menuLayout.getContext(), R.color.positive));

                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mock notification
                        new ClipboardMonitorDemo(mContext).DisplayNotification(1);

                        // Finish demo
                        FinishFragment();

                        customPopupWindow.dismiss();
                    }
                });

                verticalMenu.addView(menuItem, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                customPopupWindow.showPopupWindow(mChatLeft);

                // Returning false leaves the long press unconsumed, so the view may still get its
                // normal click on release.
                return false;
            }
        });

        mChatRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                CustomUtils.Vibrate(mContext, 50);

                final CustomPopupWindow customPopupWindow = new CustomPopupWindow(getActivity());


                // Init menu layout
                customPopupWindow.initLayout(R.layout.item_popup_menu);

                final ViewGroup menuLayout = (ViewGroup) customPopupWindow.getLayout();

                ViewStub viewStubVertical = menuLayout.findViewById(R.id.viewStubVertical);
                viewStubVertical.inflate();

                LinearLayout verticalMenu = menuLayout.findViewById(R.id.menu_vertical);

                View menuItem;


                // Copy menu item
                menuItem = LayoutInflater.from(menuLayout.getContext()).inflate(R.layout.menu_button, null);

                menuItem.findViewById(R.id.button_divider).setVisibility(View.GONE);

                TextView menuText = menuItem.findViewById(R.id.alerttext);

                menuText.setText("Copy");
                menuText.setTextColor(ContextCompat.getColor(menuLayout.getContext(), R.color.positive));

                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mock notification
                        new ClipboardMonitorDemo(mContext).DisplayNotification(2);

                        // Finish demo
                        FinishFragment();

                        customPopupWindow.dismiss();
                    }
                });

                verticalMenu.addView(menuItem, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                customPopupWindow.showPopupWindow(mChatRight);

                return false;
            }
        });


        mChatLeftText = view.findViewById(R.id.left_message);
        mChatRightText = view.findViewById(R.id.right_message);

        mChatLeftText.setText("Hey, I just downloaded an amazing app that let\'s me find out how people feel about me!");
        mChatRightText.setText("Wow, that\'s amazing! But you already know how I feel \ud83d\ude18");

        // Click listener for next button
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before the main screen starts; later calls use the
                // application context, so they don't depend on the finished activity.
                if (getActivity() != null)
                    getActivity().finish();

                // Start clipboard monitor service
                Intent svc = new Intent(mContext, ClipboardMonitorService.class);
                mContext.startService(svc);

                // Open Main Activity
                Intent intentStartMain = new Intent(mContext, MainActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intentStartMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentStartMain);
            }
        });


        // Emoji Rain
        mEmojiRain = view.findViewById(R.id.emoji_rain);

        // Add emoji to rain
        mEmojiRain.addEmoji(R.drawable.emoji_1f604);
        mEmojiRain.addEmoji(R.drawable.emoji_1f60d);
        mEmojiRain.addEmoji(R.drawable.emoji_1f600);

        mEmojiRain.setPer(10);
        mEmojiRain.setDuration(3000);
        mEmojiRain.setDropDuration(2400);
        mEmojiRain.setDropFrequency(500);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Outer layout width is the screen width capped at dpToPx(400).
        if (width > Units.dpToPx(mContext, 400))
            width = Units.dpToPx(mContext, 400);

        mLayout.getLayoutParams().width = width;

        // Subtitle and text width, based on the full screen width
        width = (int) (displayMetrics.widthPixels / 1.25);

        if (width > Units.dpToPx(mContext, 300))
            width = Units.dpToPx(mContext, 300);

        mSubTitle.getLayoutParams().width = width;
        mText.getLayoutParams().width = width;

        // The title starts 20 dp lower and moves up by the same amount, ending at its laid-out
        // position.
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        mTitle.animate().alpha(1).translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000).setStartDelay(300);

        // Start delays stagger the entrance: title 300 ms, subtitle 1000 ms, left chat 1500 ms,
        // right chat 1750 ms, intro text 2750 ms.
        mSubTitle.setAlpha(0);
        mSubTitle.animate().alpha(1).setDuration(1000).setStartDelay(1000);

        // Each chat bubble is offset by the distance from its top to the screen bottom, so it
        // starts below the screen and slides back to zero offset.
        float chatHeight = height - mChatLeftLayout.getY();
        mChatLeftLayout.setTranslationY(chatHeight);
        mChatLeftLayout.animate().translationYBy(-chatHeight).setDuration(1000).setStartDelay(1500);

        chatHeight = height - mChatRightLayout.getY();
        mChatRightLayout.setTranslationY(chatHeight);
        mChatRightLayout.animate().translationYBy(-chatHeight).setDuration(1000).setStartDelay(1750);

        mText.setAlpha(0);
        mText.animate().alpha(1).setDuration(1000).setStartDelay(2750);
    }

    public void FinishFragment() {
        // Save preferences
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(Constants.INTRO_WELCOME, true);

        // START_TIME is written only while it is unset (0), in seconds since the epoch; repeating
        // the demo keeps the first value.
        if (sharedPref.getLong(Constants.START_TIME, 0) == 0)
            editor.putLong(Constants.START_TIME, new Date().getTime() / 1000);

        // apply() writes asynchronously and does not report failure.
        editor.apply();

        // Start emoji rain
        mEmojiRain.setVisibility(View.VISIBLE);
        mEmojiRain.startDropping();

        // Hide intro text
        mText.setVisibility(View.GONE);

        // Hide chat
        mChatLeftLayout.animate().translationYBy(height).setDuration(1000).setStartDelay(750);
        mChatRightLayout.animate().translationYBy(height).setDuration(1000).setStartDelay(500);


        // Wait for hiding chat to set new text
        mTitle.animate().alpha(1).setStartDelay(2000).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set Text
                mTitle.setText("You Did It!");

                mSubTitle.setText("Congratulations, you can now analyze messages!");

                // Hide un-used chat box
                mChatLeftLayout.setVisibility(View.GONE);

                // Show next button
                mBtnNext.setVisibility(View.VISIBLE);

                Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
                // The next button becomes visible at once, but its bounce-in starts 1000 ms later.
                scale.setStartOffset(1000);
                mBtnNext.startAnimation(scale);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnalyticsUtils.Click(mContext, "Intro", "Demo");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }
}
