/*
 * Binds one stored message to a list row. It shows the message's keyword chips and wires three
 * analyze buttons, each tied to one of the JSON fields data1, data2 and data3. A tap on a button
 * whose field is empty posts the message text to a remote endpoint through Volley. On success the
 * raw JSON reply is written into that field, both on the item and in the matching Firestore
 * document, and a result card opens. A tap when the field is already filled toggles that card
 * instead. Opened cards fill three stacked slots (card1, then card2, then card3) in the order they
 * are opened, and setItem resets the slot flags, per-button open flags and saved margins before
 * each rebind; a long press opens an action sheet to delete the message or change its user_id.
 */
package ai.message.viewholder;

import ai.message.App;
import ai.message.R;
import ai.message.constants.Constants;
import ai.message.databinding.ItemCardMainBinding;
import ai.message.interfaces.DocumentSnapshotInterface;
import ai.message.model.Emotion;
import ai.message.model.MessageFirestore;
import ai.message.model.MessageTransformer;
import ai.message.ui.keyword.Keyword;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.CustomRequest;
import ai.message.utils.CustomUtils;
import ai.message.utils.NetworkUtils;
import ai.message.utils.RemoteConfigUtils;
import ai.message.utils.Units;
import ai.message.utils.VolleySingleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.firestore.DocumentSnapshot;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stream.customalert.CustomAlertDialogue;

/**
 * @desc ViewHolder for a single message card
 */

@SuppressLint("DefaultLocale")
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Generated binding for the row. Its message variable is set in setItem and read back by the
     * request callbacks to check whether the holder still shows the same item.
     */
    private final ItemCardMainBinding binding;
    /**
     * Taken from the root view. It is later cast to Activity for the action sheet, so the row must
     * be inflated with an Activity-backed context.
     */
    private Context mContext;
    /**
     * True while slot card1 holds an opened result card. The slots fill in order 1, 2, 3, and each
     * Inflate*Card method picks the first slot whose flag is false.
     */
    private boolean card1visible = false;
    private boolean card2visible = false;
    /**
     * card3 has no placeholder and no saved margins; when emptied its whole frame is set to GONE.
     */
    private boolean card3visible = false;
    /**
     * Keywords of the bound item, kept as a field so the main "+N more" chip can append the
     * entries from index 5 onward when clicked.
     */
    private ArrayList<Keyword> mKeywordList;
    private final String TAG = getClass().getSimpleName();
    /**
     * Per-button flags telling whether that button's card is shown, whatever slot it sits in. A
     * second tap finds the slot through the card's tag.
     */
    private boolean googleOpen = false;
    private boolean microsoftOpen = false;
    private boolean watsonOpen = false;
    /**
     * Keyword container of the most recently inflated card of that kind. The matching "+N more"
     * chip writes into it at click time, and each inflate reassigns it.
     */
    private FlowLayout mGoogleKeywords;
    private FlowLayout mWatsonKeywords;
    /**
     * Margins card1 had before an opened card shifted it, stored as {left, top, right, bottom}:
     * captured when the slot fills, restored when it empties. The array stays null until a card
     * first opens in card1, and every restore path runs only after card1visible is set or a tagged
     * card is found in that slot, both of which follow the capture.
     */
    private int card1margins[];
    private int card2margins[];

    /**
     * The context comes from the inflated root, so the adapter does not have to pass one in.
     */
    public MessageViewHolder(ItemCardMainBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        mContext = this.binding.getRoot().getContext();
    }

    /**
     * Rebinds the holder to item. It closes any opened cards, shows the keyword chips, installs
     * fresh listeners that capture this item, and sizes the closed card frames from how many data
     * fields are already filled.
     */
    public void setItem(final MessageFirestore item) {
        // A reused holder first closes the cards its previous message opened, as a second tap does.
        if (card1visible) {
            // The opened card sits at index 1 of card1Layout, after the child at index 0. Removing
            // it and showing the placeholder returns the slot to its closed form.
            binding.card1Layout.removeViewAt(1);
            binding.card1Placeholder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Restores the margins saved when the card opened, undoing the -12dp top, 6dp right
            // and 0 bottom override.
            layoutParams.setMargins(card1margins[0], card1margins[1], card1margins[2], card1margins[3]);
            binding.card1.setLayoutParams(layoutParams);
        }
        if (card2visible) {
            // Same closing step for card2, using the margins captured when card2 filled.
            binding.card2Layout.removeViewAt(1);
            binding.card2Placeholder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card2margins[0], card2margins[1], card2margins[2], card2margins[3]);
            binding.card2.setLayoutParams(layoutParams);
        }
        // card3Layout only ever receives an opened card, so clearing all of its children empties
        // it.
        binding.card3Layout.removeAllViews();
        binding.card3.setVisibility(View.GONE);
        // All six flags are cleared together. If one stayed set, the next tap would try to close a
        // card that is no longer attached, or a free slot would be skipped.
        card1visible = card2visible = card3visible = googleOpen = microsoftOpen = watsonOpen = false;
        // The binding variable is set before anything else reads it. The request callbacks compare
        // their message against it to decide whether to open a card in this holder.
        binding.setMessage(item);
        binding.cardMainLayout.setOnLongClickListener(messageLongPressListener(item));
        // A recycled holder still has the chips of its previous item, so both containers are
        // emptied before refilling.
        binding.emotions.removeAllViews();
        binding.keywords.removeAllViews();
        mKeywordList = MessageTransformer.getKeywordList(item);
        int keywordSize;
        // Worked example: 7 keywords give keywordSize 5 plus a "+2 more" chip; 6 keywords give 6
        // chips and no extra chip. So at most 6 views show before the row is expanded.
        if (mKeywordList.size() > 6) {
            keywordSize = 5;
        } else {
            keywordSize = mKeywordList.size();
        }
        for (int i = 0; i < keywordSize; i++) {
            View keyword = InflateKeyword(mKeywordList.get(i));
            binding.keywords.addView(keyword);
        }
        // If more than 6 keywords, show the first 5 and a view more option. On click add the rest.
        if (mKeywordList.size() - keywordSize > 0) {
            // Whenever the chip is added it follows exactly five keyword chips, so it lands at
            // index 5 of binding.keywords. That is the index InflateViewMore removes on click.
            View view_more = InflateViewMore(mKeywordList.size() - keywordSize);
            binding.keywords.addView(view_more);
        }
        // Button Click Events
        binding.btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. If data field is null or empty, send analyze request
                // 2. If data field exists, check if Card is open or not
                if (item.getData1() == null || item.getData1().isEmpty()) {
                    binding.btnGoogleLoading.setVisibility(View.VISIBLE);
                    // Disabling the button until the request returns keeps repeated taps from
                    // queueing more requests. Both the success and the error path enable it again.
                    binding.btnGoogle.setEnabled(false);
                    GoogleRequest(item);
                } else {
                    // googleOpen, not the slot flags, decides between open and close, because the
                    // card may sit in any of the three slots depending on what opened first.
                    if (!googleOpen) {
                        InflateGoogleCard(item);
                    } else {
                        googleOpen = false;
                        // Hide the card if it's card1
                        if (binding.card1Layout.findViewWithTag("Google") != null) {
                            card1visible = false;
                            binding.card1Layout.removeView(binding.card1Layout.findViewWithTag("Google"));
                            binding.card1Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card1margins[0], card1margins[1], card1margins[2], card1margins[3]);
                            binding.card1.setLayoutParams(layoutParams);
                            // Emptying card1 brings back the raised elevations of a row with
                            // results, 12dp for the image and 6dp for the main card. This reverses
                            // the 8dp and 4dp set when card1 opened.
                            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 12));
                            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 6));
                        }
                        // Hide the card if it's card2
                        else if (binding.card2Layout.findViewWithTag("Google") != null) {
                            card2visible = false;
                            binding.card2Layout.removeView(binding.card2Layout.findViewWithTag("Google"));
                            binding.card2Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card2margins[0], card2margins[1], card2margins[2], card2margins[3]);
                            // Closing card2 leaves elevations alone, because only the card1 path
                            // lowers them.
                            binding.card2.setLayoutParams(layoutParams);
                        }
                        // Hide the card if it's card3
                        else if (binding.card3Layout.findViewWithTag("Google") != null) {
                            card3visible = false;
                            binding.card3Layout.removeView(binding.card3Layout.findViewWithTag("Google"));
                            // card3 has no placeholder, so its whole frame is hidden instead of
                            // restoring margins.
                            binding.card3.setVisibility(View.GONE);
                        }
                    }
                }
                // Logged on every tap, whether the tap sent a request, opened a card or closed
                // one.
                AnalyticsUtils.Click(mContext, "Analyze", "Google");
            }
        });
        // Same toggle as the Google button, keyed on data2, microsoftOpen and the "Microsoft" tag.
        binding.btnMicrosoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. If data field is null or empty, send analyze request
                // 2. If Data field exists, check if Card is open or not
                if (item.getData2() == null || item.getData2().isEmpty()) {
                    binding.btnMicrosoftLoading.setVisibility(View.VISIBLE);
                    binding.btnMicrosoft.setEnabled(false);
                    MicrosoftRequest(item);
                } else {
                    if (!microsoftOpen) {
                        InflateMicrosoftCard(item);
                    } else {
                        microsoftOpen = false;
                        // Hide the card if it's card1
                        if (binding.card1Layout.findViewWithTag("Microsoft") != null) {
                            card1visible = false;
                            binding.card1Layout.removeView(binding.card1Layout.findViewWithTag("Microsoft"));
                            binding.card1Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card1margins[0], card1margins[1], card1margins[2], card1margins[3]);
                            binding.card1.setLayoutParams(layoutParams);
                            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 12));
                            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 6));
                        }
                        // Hide the card if it's card2
                        else if (binding.card2Layout.findViewWithTag("Microsoft") != null) {
                            card2visible = false;
                            binding.card2Layout.removeView(binding.card2Layout.findViewWithTag("Microsoft"));
                            binding.card2Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card2margins[0], card2margins[1], card2margins[2], card2margins[3]);
                            binding.card2.setLayoutParams(layoutParams);
                        }
                        // Hide the card if it's card3
                        else if (binding.card3Layout.findViewWithTag("Microsoft") != null) {
                            card3visible = false;
                            binding.card3Layout.removeView(binding.card3Layout.findViewWithTag("Microsoft"));
                            binding.card3.setVisibility(View.GONE);
                        }
                    }
                }
                AnalyticsUtils.Click(mContext, "Analyze", "Microsoft");
            }
        });
        // Same toggle again, keyed on data3, watsonOpen and the "Watson" tag.
        binding.btnWatson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. If data field is null or empty, send analyze request
                // 2. If Data field exists, check if Card is open or not
                if (item.getData3() == null || item.getData3().isEmpty()) {
                    binding.btnWatsonLoading.setVisibility(View.VISIBLE);
                    binding.btnWatson.setEnabled(false);
                    WatsonRequest(item);
                } else {
                    if (!watsonOpen) {
                        InflateWatsonCard(item);
                    } else {
                        watsonOpen = false;
                        // Hide the card if it's card1
                        if (binding.card1Layout.findViewWithTag("Watson") != null) {
                            card1visible = false;
                            binding.card1Layout.removeView(binding.card1Layout.findViewWithTag("Watson"));
                            binding.card1Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card1margins[0], card1margins[1], card1margins[2], card1margins[3]);
                            binding.card1.setLayoutParams(layoutParams);
                            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 12));
                            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 6));
                        }
                        // Hide the card if it's card2
                        else if (binding.card2Layout.findViewWithTag("Watson") != null) {
                            card2visible = false;
                            binding.card2Layout.removeView(binding.card2Layout.findViewWithTag("Watson"));
                            binding.card2Placeholder.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(card2margins[0], card2margins[1], card2margins[2], card2margins[3]);
                            binding.card2.setLayoutParams(layoutParams);
                        }
                        // Hide the card if it's card3
                        else if (binding.card3Layout.findViewWithTag("Watson") != null) {
                            card3visible = false;
                            binding.card3Layout.removeView(binding.card3Layout.findViewWithTag("Watson"));
                            binding.card3.setVisibility(View.GONE);
                        }
                    }
                }
                AnalyticsUtils.Click(mContext, "Analyze", "Watson");
            }
        });
        // Make Card and layout Changes
        int card_count = 0;
        // Counts the filled fields to decide how many closed frames to show. Example: data1 and
        // data3 filled and data2 empty gives 2, so card1 and card2 show with only their
        // placeholders.
        if (item.getData1() != null && !item.getData1().isEmpty()) {
            card_count++;
        }
        if (item.getData2() != null && !item.getData2().isEmpty()) {
            card_count++;
        }
        if (item.getData3() != null && !item.getData3().isEmpty()) {
            card_count++;
        }
        // If there is data, make corresponding card visible
        if (card_count > 0) {
            binding.card1.setVisibility(View.VISIBLE);
            // card2 needs at least two filled fields. card3 is never shown from the count; it
            // stays GONE from the reset above until a third card opens.
            if (card_count > 1) {
                binding.card2.setVisibility(View.VISIBLE);
            } else {
                binding.card2.setVisibility(View.GONE);
            }
            // A row with results is raised above one without, 12dp/6dp against 8dp/4dp. Opening a
            // card in card1 lowers it back to 8dp/4dp.
            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 12));
            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 6));
        } else {
            binding.card1.setVisibility(View.GONE);
            binding.card2.setVisibility(View.GONE);
            binding.card3.setVisibility(View.GONE);
            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 8));
            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 4));
        }
    }

    /**
     * Builds one chip reading "text | score", for example "price | 73", tinted by SetStatColor. It
     * is inflated without a parent, so the XML root's layout attributes are ignored and the
     * FlowLayout's default params apply when it is added.
     */
    private View InflateKeyword(Keyword keyword) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_main, null);
        TextView textView = view.findViewById(R.id.keyword);
        textView.setText(String.format("%1$s | %2$d", keyword.getKeyword(), keyword.getScore()));
        SetStatColor(textView, keyword.getScore());
        return view;
    }

    /**
     * Chip showing how many keywords are hidden; clicking it replaces itself with the rest.
     * Example with 9 keywords: the chip reads "+4 more", and a click removes view 5 and appends
     * keywords 5 to 8 from mKeywordList.
     */
    private View InflateViewMore(Integer remaining) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_main, null);
        TextView textView = view.findViewById(R.id.keyword);
        textView.setText(String.format("+%d more", remaining));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5 is this chip because setItem places it after exactly five keyword chips.
                // The loop then starts at keyword 5, the first one not yet shown.
                binding.keywords.removeViewAt(5);
                for (int i = 5; i < mKeywordList.size(); i++) {
                    View keyword = InflateKeyword(mKeywordList.get(i));
                    binding.keywords.addView(keyword);
                }
            }
        });
        return view;
    }

    //   Change color based on keyword score value (Negative to Positive)
    private void SetStatColor(TextView textView, Integer score) {
        int offset = 10;
        if (score > 90) {
            offset = 100 - score;
        }
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        Color.HSVToColor(CustomUtils.GetStatColor(((score + 100) / 2) + offset)),
                        Color.HSVToColor(CustomUtils.GetStatColor(((score + 100) / 2))),
                });
        // The 15dp corner radius goes on the drawable itself, since it replaces the chip's
        // background.
        gradient.setCornerRadius(Units.dpToPx(mContext, 15));
        textView.setBackground(gradient);
    }

    @SuppressLint("SetTextI18n")
    private View InflateEmotion(String emotionName, Integer score) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_emotion_main, null);
        ImageView emotionImage = view.findViewById(R.id.emoji_image);
        TextView scoreTextView = view.findViewById(R.id.stat_score);
        scoreTextView.setText(String.format("%d", score) + "%");
        switch (emotionName) {
            case "joy":
                emotionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.emoji_1f604));
                break;
            case "sadness":
                emotionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.emoji_1f61e));
                break;
            case "fear":
                emotionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.emoji_1f631));
                break;
            case "disgust":
                emotionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.emoji_1f922));
                break;
            case "anger":
                emotionImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.emoji_1f621));
                break;
        }
        return view;
    }

    /**
     * Same expansion as InflateViewMore, but for a result card's keyword list, which is passed in
     * because it is not a field. It writes into mGoogleKeywords as it stands at click time. The
     * "+N more" chip again sits at index 5 after five keyword chips.
     */
    private View InflateGoogleViewMore(final ArrayList<Keyword> keywords, Integer remaining) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_main, null);
        TextView textView = view.findViewById(R.id.keyword);
        textView.setText(String.format("+%d more", remaining));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleKeywords.removeViewAt(5);
                for (int i = 5; i < keywords.size(); i++) {
                    View keyword = InflateKeyword(keywords.get(i));
                    mGoogleKeywords.addView(keyword);
                }
            }
        });
        return view;
    }

    /**
     * Plain chip with only the keyword text. Unlike InflateKeyword it shows no score and sets no
     * gradient, because these entries are built with score 0.
     */
    private View InflateWatsonWord(Keyword keyword) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_main, null);
        TextView textView = view.findViewById(R.id.keyword);
        textView.setText(String.format("%s", keyword.getKeyword()));
        return view;
    }

    /**
     * Expansion for the Watson card's keywords. It appends plain-text chips through
     * InflateWatsonWord into mWatsonKeywords, starting at entry 5.
     */
    private View InflateWatsonViewMore(final ArrayList<Keyword> keywords, Integer remaining) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_main, null);
        TextView textView = view.findViewById(R.id.keyword);
        textView.setText(String.format("+%d more", remaining));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWatsonKeywords.removeViewAt(5);
                for (int i = 5; i < keywords.size(); i++) {
                    View keyword = InflateWatsonWord(keywords.get(i));
                    mWatsonKeywords.addView(keyword);
                }
            }
        });
        return view;
    }

    /**
     * Builds the result card from the JSON in data1 and attaches it to the first free slot. It
     * expects an integer "score" and a "keywords" array of objects, each with "keyword" and a
     * fractional "score". The emotion row is hidden because this JSON carries none.
     */
    private void InflateGoogleCard(MessageFirestore messageFirestore) {
        googleOpen = true;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_card_combined, null);
        // The tag is how the button's close path finds which slot holds this card.
        view.setTag("Google");
        ImageView logo = view.findViewById(R.id.btn_image);
        logo.setImageDrawable(mContext.getDrawable(R.drawable.icon_google));
        FlowLayout emotions = view.findViewById(R.id.emotion_layout);
        emotions.setVisibility(View.GONE);
        mGoogleKeywords = view.findViewById(R.id.keyword_layout);

        // Update Card Score
        try {
            JSONObject response = new JSONObject(messageFirestore.getData1());
            Integer score = response.getInt("score");
            TextView cardScore = view.findViewById(R.id.card_score);
            cardScore.setText(String.format("Score: %d", score));
            // Keywords
            ArrayList<Keyword> mKeywords = new ArrayList<>();
            JSONArray keywords = response.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                // Each entry is parsed on its own, so a bad entry is logged and skipped without
                // dropping the rest of the list.
                try {
                    JSONObject jsonObject = (JSONObject) keywords.get(i);
                    String keyword = jsonObject.getString("keyword");
                    // The fraction becomes a whole number by truncation, so 0.734 becomes 73.
                    int score_data = (int) (jsonObject.getDouble("score") * 100);
                    mKeywords.add(new Keyword(keyword, score_data));
                } catch (Throwable t) {
                    Log.e(TAG, "Error JSON: " + t.toString());
                }
            }
            int keywordsSize;
            // Same 6/5 rule as the row's own chips: 7 keywords show 5 chips and "+2 more".
            if (mKeywords.size() > 6) {
                keywordsSize = 5;
            } else {
                keywordsSize = mKeywords.size();
            }
            // Hides the keyword heading when no entry parsed. After a JSON error earlier in the
            // block, this line is not reached and the heading stays.
            if (keywordsSize == 0) {
                view.findViewById(R.id.keyword_title).setVisibility(View.GONE);
            }
            for (int i = 0; i < keywordsSize; i++) {
                View keyword = InflateKeyword(mKeywords.get(i));
                mGoogleKeywords.addView(keyword);
            }
            // If more than 6 keywords, show the first 5 and a view more option. On click add the rest.
            if (mKeywords.size() - keywordsSize > 0) {
                View view_more = InflateGoogleViewMore(mKeywords, mKeywords.size() - keywordsSize);
                mGoogleKeywords.addView(view_more);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // First free slot wins: card1, then card2, then card3. If all three flags are set, the
        // card is not attached.
        if (!card1visible) {
            // Make card1 visible
            card1visible = true;
            // The margins are read before the override below, so setItem and the close paths can
            // restore them later.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) binding.card1.getLayoutParams();
            card1margins = new int[]{layoutParams1.leftMargin, layoutParams1.topMargin, layoutParams1.rightMargin, layoutParams1.bottomMargin};
            binding.card1Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Keeps the left margin, sets a -12dp top margin that moves the card up to overlap the
            // view above, a 6dp right margin and a zero bottom margin.
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -12), Units.dpToPx(mContext, 6), 0);
            binding.card1.setLayoutParams(layoutParams);
            // Update Elevations
            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 8));
            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 4));
            // Set visibilities
            binding.card1Placeholder.setVisibility(View.GONE);
            binding.card1.setVisibility(View.VISIBLE);
        } else if (!card2visible) {
            // Make card2 visible
            card2visible = true;
            // card2's own margins are saved, and setItem and the close paths restore them.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) binding.card2.getLayoutParams();
            card2margins = new int[] {layoutParams2.leftMargin, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin};
            binding.card2Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // card2 and card3 take their left margin from card1margins[0]. This branch runs only
            // when card1visible is true, so that array has already been captured.
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card2.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card2Placeholder.setVisibility(View.GONE);
            binding.card2.setVisibility(View.VISIBLE);

        } else if (!card3visible) {
            // Make card3 visible
            card3visible = true;
            // card3 saves no margins, since its close path hides the frame rather than restoring
            // them.
            binding.card3Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card3.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a score-only card from data2, whose "score" is a fraction shown as a whole number:
     * 0.82 shows "Score: 82". Slot order, margins and elevations follow InflateGoogleCard.
     */
    private void InflateMicrosoftCard(MessageFirestore messageFirestore) {
        microsoftOpen = true;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_card_score, null);
        view.setTag("Microsoft");


        // Update Card Score
        try {
            JSONObject response = new JSONObject(messageFirestore.getData2());
            Integer score = (int) (response.getDouble("score") * 100);
            TextView cardScore = view.findViewById(R.id.card_score);
            cardScore.setText(String.format("Score: %d", score));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!card1visible) {

            // Make card1 visible
            card1visible = true;
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) binding.card1.getLayoutParams();
            card1margins = new int[]{layoutParams1.leftMargin, layoutParams1.topMargin, layoutParams1.rightMargin, layoutParams1.bottomMargin};
            binding.card1Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -12), Units.dpToPx(mContext, 6), 0);
            binding.card1.setLayoutParams(layoutParams);
            // Update Elevations
            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 8));
            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 4));
            // Set visibilities
            binding.card1Placeholder.setVisibility(View.GONE);
            binding.card1.setVisibility(View.VISIBLE);

        } else if (!card2visible) {

            // Make card2 visible
            card2visible = true;
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) binding.card2.getLayoutParams();
            card2margins = new int[] {layoutParams2.leftMargin, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin};
            binding.card2Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card2.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card2Placeholder.setVisibility(View.GONE);
            binding.card2.setVisibility(View.VISIBLE);

        } else if (!card3visible) {


            // Make card3 visible
            card3visible = true;
            binding.card3Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card3.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the card from data3. The JSON needs a numeric "score", an "emotions" object with joy,
     * sadness, fear, disgust and anger as fractions, and a "keywords" array whose entries carry
     * "text".
     */
    private void InflateWatsonCard(MessageFirestore messageFirestore) {
        watsonOpen = true;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_card_combined, null);
        view.setTag("Watson");

        ImageView logo = view.findViewById(R.id.btn_image);
        logo.setImageDrawable(mContext.getDrawable(R.drawable.icon_watson));
        FlowLayout emotions = view.findViewById(R.id.emotion_layout);
        mWatsonKeywords = view.findViewById(R.id.keyword_layout);

        // Update Card Score
        try {
            JSONObject response = new JSONObject(messageFirestore.getData3());
            // The cast truncates without scaling, so 3.7 shows "Score: 3".
            Integer score = (int) response.getDouble("score");
            TextView cardScore = view.findViewById(R.id.card_score);
            cardScore.setText(String.format("Score: %d", score));

            // Emotions
            JSONObject emotion = response.getJSONObject("emotions");
            ArrayList<Emotion> mEmotions = new ArrayList<>();
            // Fraction to percent with truncation: 0.456 becomes 45.
            mEmotions.add(new Emotion("joy", (int) (emotion.getDouble("joy") * 100)));
            mEmotions.add(new Emotion("sadness", (int) (emotion.getDouble("sadness") * 100)));
            mEmotions.add(new Emotion("fear", (int) (emotion.getDouble("fear") * 100)));
            mEmotions.add(new Emotion("disgust", (int) (emotion.getDouble("disgust") * 100)));
            mEmotions.add(new Emotion("anger", (int) (emotion.getDouble("anger") * 100)));
            // Add Emotions to LinearLayout
            for (int i = 0; i < mEmotions.size(); i++) {
                View emotion_item = InflateEmotion(mEmotions.get(i).getEmotion(), mEmotions.get(i).getScore());
                emotions.addView(emotion_item);
            }

            // Keywords
            ArrayList<Keyword> mKeywords = new ArrayList<>();
            JSONArray keywords = response.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) keywords.get(i);
                    String keyword = jsonObject.getString("text");
                    // Score 0 only fills the Keyword constructor; InflateWatsonWord never displays
                    // it.
                    mKeywords.add(new Keyword(keyword, 0));
                } catch (Throwable t) {
                    Log.e(TAG, "Error JSON: " + t.toString());
                }
            }
            int keywordsSize;
            if (mKeywords.size() > 6) {
                keywordsSize = 5;
            } else {
                keywordsSize = mKeywords.size();
            }
            // With no parsed keyword, the heading is hidden; the emotion tiles above still show.
            if (keywordsSize == 0) {
                view.findViewById(R.id.keyword_title).setVisibility(View.GONE);
            }
            for (int i = 0; i < keywordsSize; i++) {
                View watsonWord = InflateWatsonWord(mKeywords.get(i));
                mWatsonKeywords.addView(watsonWord);
            }
            // If more than 6 keywords, show the first 5 and a view more option. On click add the rest.
            if (mKeywords.size() - keywordsSize > 0) {
                View view_more = InflateWatsonViewMore(mKeywords, mKeywords.size() - keywordsSize);
                mWatsonKeywords.addView(view_more);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Slot placement is the same as for the other two cards, including the lowered elevations
        // when card1 fills.
        if (!card1visible) {

            // Make card1 visible
            card1visible = true;
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) binding.card1.getLayoutParams();
            card1margins = new int[]{layoutParams1.leftMargin, layoutParams1.topMargin, layoutParams1.rightMargin, layoutParams1.bottomMargin};
            binding.card1Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -12), Units.dpToPx(mContext, 6), 0);
            binding.card1.setLayoutParams(layoutParams);
            // Update Elevations
            ViewCompat.setElevation(binding.image, Units.dpToPx(mContext, 8));
            ViewCompat.setElevation(binding.cardMain, Units.dpToPx(mContext, 4));
            // Set visibilities
            binding.card1Placeholder.setVisibility(View.GONE);
            binding.card1.setVisibility(View.VISIBLE);
        } else if (!card2visible) {

            // Make card2 visible
            card2visible = true;
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) binding.card2.getLayoutParams();
            card2margins = new int[] {layoutParams2.leftMargin, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin};
            binding.card2Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card2.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card2Placeholder.setVisibility(View.GONE);
            binding.card2.setVisibility(View.VISIBLE);

        } else if (!card3visible) {

            // Make card3 visible
            card3visible = true;
            binding.card3Layout.addView(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(card1margins[0], Units.dpToPx(mContext, -6), Units.dpToPx(mContext, 6), 0);
            binding.card3.setLayoutParams(layoutParams);
            // Set visibilities
            binding.card3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the message text together with the client id to the endpoint that RemoteConfigUtils
     * resolves for METHOD_GOOGLE. Only the success path fills data1; on error the field stays
     * empty, so the next tap sends a new request.
     */
    private void GoogleRequest(final MessageFirestore message) {
        CustomRequest request = new CustomRequest(Request.Method.POST, RemoteConfigUtils.getEndpoint(Constants.METHOD_GOOGLE), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // The spinner and button are reset before the Firestore lookup, so the button
                // works again even while the result is still being saved.
                binding.btnGoogleLoading.setVisibility(View.GONE);
                binding.btnGoogle.setEnabled(true);
                // The Firestore document is looked up by the message text. Its id is then used to
                // write the data1 field.
                App.mInstance.mFirestoreRepository.getMessage(message.getMessage(), new DocumentSnapshotInterface() {
                    @Override
                    public void onDocumentSnapshot(DocumentSnapshot document) {
                        // message is the same object the button listeners captured. Setting its
                        // data field here makes the next click on that button toggle the card
                        // instead of sending another request.
                        // The raw response is stored as a JSON string, the same form
                        // InflateGoogleCard parses from data1. It is written both to the item and
                        // to Firestore.
                        message.setData1(response.toString());
                        // The card opens only while this holder still shows the message.
                        if (message.equals(binding.getMessage())) {
                            InflateGoogleCard(message);
                        }
                        // Update Firestore DB
                        App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "data1", response.toString());
                    }
                });
                // Logged as a success once the network reply arrives. It does not depend on the
                // document callback.
                AnalyticsUtils.Analyze(mContext, "Google", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                // Same reset as on success, followed by an error toast built from the Volley
                // error.
                binding.btnGoogleLoading.setVisibility(View.GONE);
                binding.btnGoogle.setEnabled(true);
                NetworkUtils.showResponseErrorToastMessage(mContext, error);
                AnalyticsUtils.Analyze(mContext, "Google", true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only clientId and message are sent. message is the same text used to find the
                // Firestore document on success.
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("message", message.getMessage());
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Same flow as GoogleRequest for METHOD_MICROSOFT, storing the reply in data2 and opening the
     * card through InflateMicrosoftCard.
     */
    private void MicrosoftRequest(final MessageFirestore message) {
        CustomRequest request = new CustomRequest(Request.Method.POST, RemoteConfigUtils.getEndpoint(Constants.METHOD_MICROSOFT), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                binding.btnMicrosoftLoading.setVisibility(View.GONE);
                binding.btnMicrosoft.setEnabled(true);
                App.mInstance.mFirestoreRepository.getMessage(message.getMessage(), new DocumentSnapshotInterface() {
                    @Override
                    public void onDocumentSnapshot(DocumentSnapshot document) {
                        // data2 is set before InflateMicrosoftCard runs, because that method
                        // parses data2. Reversing the order would parse the still-empty field.
                        message.setData2(response.toString());
                        if (message.equals(binding.getMessage())) {
                            InflateMicrosoftCard(message);
                        }
                        // Update Firestore DB
                        App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "data2", response.toString());
                    }
                });
                AnalyticsUtils.Analyze(mContext, "Microsoft", false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                binding.btnMicrosoftLoading.setVisibility(View.GONE);
                binding.btnMicrosoft.setEnabled(true);
                NetworkUtils.showResponseErrorToastMessage(mContext, error);
                AnalyticsUtils.Analyze(mContext, "Microsoft", true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("message", message.getMessage());
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Same flow for METHOD_WATSON, storing the reply in data3 and opening the card through
     * InflateWatsonCard.
     */
    private void WatsonRequest(final MessageFirestore message) {
        CustomRequest request = new CustomRequest(Request.Method.POST, RemoteConfigUtils.getEndpoint(Constants.METHOD_WATSON), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                binding.btnWatsonLoading.setVisibility(View.GONE);
                binding.btnWatson.setEnabled(true);
                App.mInstance.mFirestoreRepository.getMessage(message.getMessage(), new DocumentSnapshotInterface() {
                    @Override
                    public void onDocumentSnapshot(DocumentSnapshot document) {
                        // As in the other callbacks, the field is filled first so that
                        // InflateWatsonCard has the reply to parse.
                        message.setData3(response.toString());
                        if (message.equals(binding.getMessage())) {
                            InflateWatsonCard(message);
                        }
                        // Update Firestore DB
                        App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "data3", response.toString());
                    }
                });
                AnalyticsUtils.Analyze(mContext, "Watson", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                binding.btnWatsonLoading.setVisibility(View.GONE);
                binding.btnWatson.setEnabled(true);
                NetworkUtils.showResponseErrorToastMessage(mContext, error);
                AnalyticsUtils.Analyze(mContext, "Watson", true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("message", message.getMessage());
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * A full rebind through setItem: any opened cards close and all listeners are replaced. The
     * log line reads user_id only.
     */
    public void updateItem(MessageFirestore item) {
        Log.d(TAG, "Update Item " + item.getUser_id());
        setItem(item);
    }

    /**
     * Returns the long-press handler for the row. It shows an action sheet with Delete as the
     * cancel button and one ownership option chosen from the item's user_id.
     */
    private View.OnLongClickListener messageLongPressListener(final MessageFirestore item) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<String> other_items = new ArrayList<>();
                // If user_id equals USER_ID_DEFAULT the message can be added as the user's own;
                // otherwise the sheet offers removal instead.
                if (item.getUser_id() == Constants.USER_ID_DEFAULT) {
                    other_items.add("Add as My Message");
                } else {
                    other_items.add("Remove from My Message");
                }
                // The sheet's cancel button is labelled Delete, so the delete action lives in the
                // cancel callback rather than in the item list.
                new CustomAlertDialogue.Builder(mContext)
                        .setStyle(CustomAlertDialogue.Style.ACTIONSHEET)
                        .setTitleColor(R.color.text_default)
                        .setCancelText("Delete")
                        .setOnCancelClicked(new CustomAlertDialogue.OnCancelClicked() {
                            @Override
                            public void OnClick(View view, Dialog dialog) {
                                // Deletion goes through a lookup by message text, then deletes by
                                // document id. The toast and vibration are issued right after the
                                // lookup is requested.
                                App.mInstance.mFirestoreRepository.getMessage(item.getMessage(), new DocumentSnapshotInterface() {
                                    @Override
                                    public void onDocumentSnapshot(DocumentSnapshot document) {
                                        App.mInstance.mFirestoreRepository.deleteMessage(document.getId());
                                    }
                                });
                                Toast.makeText(mContext, "Message Deleted", Toast.LENGTH_SHORT).show();
                                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(10);
                                dialog.dismiss();
                            }
                        })
                        .setCancelColor(R.color.red)
                        .setOthers(other_items)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Dispatch is by label, so these case strings must match the ones
                                // added to other_items exactly. Any other text only vibrates and
                                // dismisses.
                                String action = parent.getItemAtPosition(position).toString();
                                switch (action) {
                                    case "Add as My Message": {
                                        App.mInstance.mFirestoreRepository.getMessage(item.getMessage(), new DocumentSnapshotInterface() {
                                            @Override
                                            public void onDocumentSnapshot(DocumentSnapshot document) {
                                                // Stored as a Long, USER_ID here and
                                                // USER_ID_DEFAULT on removal, the same values the
                                                // user_id check reads back.
                                                App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "user_id", Constants.USER_ID);
                                            }
                                        });
                                        Toast.makeText(mContext, "Added as My Message", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case "Remove from My Message": {
                                        App.mInstance.mFirestoreRepository.getMessage(item.getMessage(), new DocumentSnapshotInterface() {
                                            @Override
                                            public void onDocumentSnapshot(DocumentSnapshot document) {
                                                App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "user_id", Constants.USER_ID_DEFAULT);
                                            }
                                        });
                                        Toast.makeText(mContext, "Removed from My Message", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(10);
                                // The dialog is dismissed through the library's static instance,
                                // because this listener receives no dialog reference.
                                CustomAlertDialogue.getInstance().dismiss();
                            }
                        })
                        .setDecorView(((Activity) mContext).getWindow().getDecorView())
                        .build().show();
                // A 30ms pulse when the sheet opens, against 10ms for each action chosen inside
                // it.
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                // Returning false leaves the long press unconsumed as far as the view is
                // concerned.
                return false;
            }
        };
    }
}
