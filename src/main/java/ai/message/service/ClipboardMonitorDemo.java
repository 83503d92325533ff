/*
 * Builds and posts a demo sentiment notification from one of two fixed sample messages.
 * DisplayNotification first registers the clipboard and system channels on Android O and later.
 * For type 1 or 2 it then parses a hard-coded analysis result and wraps it, with the sample text
 * and the current time in seconds, into a MessageFirestore. It stores that message through the
 * app's Firestore repository and calls CreateNotification. CreateNotification chooses between the
 * five-word layout from GetNotificationSingle and the ten-word layout from GetNotification by
 * keyword count, then posts under one fixed notification ID.
 */
package ai.message.service;

import ai.message.App;
import ai.message.R;
import ai.message.constants.Constants;
import ai.message.interfaces.FirestoreInterface;
import ai.message.model.MessageFirestore;
import ai.message.utils.AnalyzeUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardMonitorDemo {

    private final String TAG = getClass().getSimpleName();
    /**
     * Context used for system services, colours, the package name and layouts; it is kept for the
     * whole life of the object.
     */
    private Context mContext;

    public ClipboardMonitorDemo(Context context) {
        mContext = context;
    }

    /**
     * Any type other than 1 or 2 still creates the channels on O and later, but stores and shows
     * nothing. The two cases follow the same steps and differ only in their sample text and
     * analysis strings.
     */
    public void DisplayNotification(int type) {

        // Channels exist only from API 26; below that, CreateNotification sets priority and
        // vibration on the builder instead. Registering the same IDs on every call is harmless,
        // because the system keeps a channel's existing importance, light and vibration settings
        // once the channel has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannelClipboard = new NotificationChannel(Constants.MESSAGEAI_CLIPBOARD,
                    "Clipboard", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannelClipboard.enableLights(true);
            mChannelClipboard.setLightColor(mContext.getColor(R.color.colorPrimary));
            mChannelClipboard.enableVibration(true);
            mChannelClipboard.setVibrationPattern(new long[]{100});
            // The system channel has low importance with no lights or vibration; only the
            // clipboard channel is used to post in this class.
            NotificationChannel mChannelSystem = new NotificationChannel(Constants.MESSAGEAI_SYSTEM,
                    "System", NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            mChannelSystem.enableLights(false);
            mChannelSystem.enableVibration(false);

            ArrayList<NotificationChannel> mChannels = new ArrayList<>();
            mChannels.add(mChannelClipboard);
            mChannels.add(mChannelSystem);
            mNotificationManager.createNotificationChannels(mChannels);
        }

        Date date = new Date();
        // Milliseconds divided by 1000 gives Unix seconds, e.g. 1,500,000,000,123 ms becomes
        // 1,500,000,000; the value is cast to int when stored, which holds only while the seconds
        // count fits in Integer.MAX_VALUE.
        long timestamp = date.getTime() / 1000L;

        switch (type) {
            case 1:
                try {
                    // The parsed object supplies the integer score (19) and the keyword array,
                    // which is passed on re-serialised as a JSON string; the three further strings
                    // go into the message as they are.
                    JSONObject jResult = new JSONObject("{\"error\":false,\"score\":19,\"keywords\":[{\"word\":\"amazing\",\"score\":0.985787502},{\"word\":\"find\",\"score\":0.14001818},{\"word\":\"feel\",\"score\":0.117922934},{\"word\":\"out\",\"score\":-0.183460568},{\"word\":\"let\",\"score\":-0.096144741}]}");
                    MessageFirestore message = new MessageFirestore("Hey, I just downloaded an amazing app that let's me find out how people feel about me!",
                            jResult.getInt("score"), jResult.getJSONArray("keywords").toString(), "{\"error\":false,\"score\":70,\"keywords\":[{\"keyword\":\"app\",\"score\":0.5},{\"keyword\":\"people\",\"score\":0}]}",
                            "{\"error\":false,\"score\":0.74531519412994}", "{\"error\":false,\"score\":0.82446,\"keywords\":[{\"text\":\"amazing app\",\"relevance\":0.967296},{\"text\":\"Hey\",\"relevance\":0.678522},{\"text\":\"let\\\\\",\"relevance\":0.506659},{\"text\":\"people\",\"relevance\":0.502917}],\"emotions\":{\"sadness\":0.268426,\"joy\":0.661136,\"fear\":0.022138,\"disgust\":0.011614,\"anger\":0.040644}}",
                            (int) timestamp);
                    // Only the failure path acts: the error is sent to Crashlytics and logged,
                    // while both success callbacks are empty.
                    FirestoreInterface listener = new FirestoreInterface() {
                        @Override
                        public OnSuccessListener getSuccessListener() {
                            return new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                }
                            };
                        }

                        @Override
                        public OnFailureListener getFailureListener() {
                            return new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    Crashlytics.logException(e);
                                    Log.e(TAG, "Failure: " + e);

                                }
                            };
                        }

                        @Override
                        public void onSuccess() {

                        }
                    };
                    // Storing comes before the notification, so the message reaches the repository
                    // even if CreateNotification later throws JSONException, which the catch below
                    // only prints.
                    App.mInstance.mFirestoreRepository.addMessage(message, listener);
                    // The keyword array passed in above holds five entries, so if it comes back
                    // unchanged, CreateNotification takes the five-word layout for the collapsed
                    // view on every API level.
                    CreateNotification(message.getScore(), message.getKeywords());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Same flow as case 1, with a score of 45 and again five keywords.
                    JSONObject jResult = new JSONObject("{\"error\":false,\"score\":45,\"keywords\":[{\"word\":\"amazing\",\"score\":0.985787502},{\"word\":\"wow\",\"score\":0.861439214},{\"word\":\"know\",\"score\":0.178148758},{\"word\":\"already\",\"score\":0.117922934},{\"word\":\"feel\",\"score\":0.117922934}]}");
                    MessageFirestore message = new MessageFirestore("Wow, that's amazing! But you already know how I feel 😘",
                            jResult.getInt("score"), jResult.getJSONArray("keywords").toString(), "{\"error\":false,\"score\":60,\"keywords\":[]}",
                            "{\"error\":false,\"score\":0.99252796173096}", "{\"error\":false,\"score\":0.259662,\"keywords\":[],\"emotions\":{\"sadness\":0.048558,\"joy\":0.894663,\"fear\":0.030974,\"disgust\":0.02597,\"anger\":0.008009}}",
                            (int) timestamp);
                    FirestoreInterface listener = new FirestoreInterface() {
                        @Override
                        public OnSuccessListener getSuccessListener() {
                            return new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                }
                            };
                        }

                        @Override
                        public OnFailureListener getFailureListener() {
                            return new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    Crashlytics.logException(e);
                                    Log.e(TAG, "Failure: " + e);

                                }
                            };
                        }

                        @Override
                        public void onSuccess() {

                        }
                    };
                    // As in case 1, the message is handed to the repository before the
                    // notification is built.
                    App.mInstance.mFirestoreRepository.addMessage(message, listener);
                    CreateNotification(message.getScore(), message.getKeywords());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }

    }

    /**
     * Parses keywords as a JSON array of objects with "word" and "score", so a malformed string or
     * an element missing either field throws JSONException to the caller before anything is
     * posted. Both layouts are always built, and the keyword count decides which one becomes the
     * content or heads-up view.
     */
    public void CreateNotification(int score, String keywords) throws JSONException {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, Constants.MESSAGEAI_CLIPBOARD)
                .setSmallIcon(R.drawable.icon_heart_outline)
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setAutoCancel(true);

        JSONArray jKeywords = new JSONArray(keywords);

        // Each builder parses the keyword string again on its own, and both must succeed even
        // though only one of them may be shown.
        RemoteViews mNotificationDouble = GetNotification(score, keywords);
        RemoteViews mNotificationSingle = GetNotificationSingle(score, keywords);

        // Before O there are no channels, so maximum priority plus a vibrate call is what lets the
        // notification appear as heads-up. The collapsed view is always the five-word layout, and
        // the heads-up view uses the ten-word layout only when there are more than five keywords.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            notificationBuilder.setContent(mNotificationSingle);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setVibrate(new long[]{});

            if (jKeywords.length() > 5) {
                notificationBuilder.setCustomHeadsUpContentView(mNotificationDouble);
            } else {
                notificationBuilder.setCustomHeadsUpContentView(mNotificationSingle);
            }

        } else {
            // On O and later, heads-up behaviour comes from the channel's high importance, so only
            // the content view is chosen here. More than five keywords, e.g. six, selects the
            // ten-word layout; five or fewer selects the five-word one.
            if (jKeywords.length() > 5) {
                notificationBuilder.setContent(mNotificationDouble);
            } else {
                notificationBuilder.setContent(mNotificationSingle);
            }
        }

        // Only API 21 exactly gets a different accent colour, which replaces the one set when the
        // builder was created.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(mContext, R.color.bg_send_message));
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setAutoCancel(true);
        // Posting under the constant NOTIFICATION_ANALYZE ID replaces any earlier analysis
        // notification instead of adding a new one.
        if (notificationManager != null) {

            notificationManager.notify(Constants.NOTIFICATION_ANALYZE, notificationBuilder.build());
        }
    }

    /**
     * Fills the ten-slot layout with the score text, an emoji chosen by score band, and up to ten
     * keywords, hiding slots that have no keyword; keywords past the tenth are ignored.
     */
    public RemoteViews GetNotification(int score, String keywords) throws JSONException{


        RemoteViews mNotificationDouble = new RemoteViews(mContext.getPackageName(), R.layout.item_notification_double);
        // The default image is set first, but the band chain below covers every int value, so it
        // always overrides this default.
        mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f60d);
        mNotificationDouble.setTextViewText(R.id.text, "Score: " + score);

        // The bands are contiguous over all ints: up to -80, -79 to -50, -49 to -30, -29 to -16,
        // -15 to 15, 16 to 29, 30 to 49, 50 to 79, and 80 or more. For example, 19 selects
        // emoji_1f642 and 45 selects emoji_1f600.
        if (score <= -80) {
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f621);
        } else if (score > -80 && score <= -50) { // angry face
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f620);
        } else if (score > -50 && score <= -30) { // disappointed face
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f61e);
        } else if (score > -30 && score < -15) { // frowning face with open mouth
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f626);
        } else if (score >= -15 && score <= 15) { // neutral face
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f610);
        } else if (score > 15 && score < 30) { // slightly smiling face
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f642);
        } else if (score >= 30 && score < 50) { // grinning face
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f600);
        } else if (score >= 50 && score < 80) { // smiling face with open mouth and smiling eyes
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f604);
        } else if (score >= 80) { // smiling face with heart-shaped eyes
            mNotificationDouble.setImageViewResource(R.id.image, R.drawable.emoji_1f60d);
        }

        JSONArray jKeywords = new JSONArray(keywords);
        int length = 10;
        // With fewer than ten keywords, the slots from the keyword count up to index 9 are made
        // invisible. For example, five keywords hide word6 to word10, and an empty array hides all
        // ten; INVISIBLE keeps each slot's space in the layout.
        if (jKeywords.length() < 10) {
            length = jKeywords.length();
            for (int j = jKeywords.length(); j < 10; j++) {
                switch (j) {
                    case 0:
                        mNotificationDouble.setViewVisibility(R.id.word1, View.INVISIBLE);
                        break;
                    case 1:
                        mNotificationDouble.setViewVisibility(R.id.word2, View.INVISIBLE);
                        break;
                    case 2:
                        mNotificationDouble.setViewVisibility(R.id.word3, View.INVISIBLE);
                        break;
                    case 3:
                        mNotificationDouble.setViewVisibility(R.id.word4, View.INVISIBLE);
                        break;
                    case 4:
                        mNotificationDouble.setViewVisibility(R.id.word5, View.INVISIBLE);
                        break;
                    case 5:
                        mNotificationDouble.setViewVisibility(R.id.word6, View.INVISIBLE);
                        break;
                    case 6:
                        mNotificationDouble.setViewVisibility(R.id.word7, View.INVISIBLE);
                        break;
                    case 7:
                        mNotificationDouble.setViewVisibility(R.id.word8, View.INVISIBLE);
                        break;
                    case 8:
                        mNotificationDouble.setViewVisibility(R.id.word9, View.INVISIBLE);
                        break;
                    case 9:
                        mNotificationDouble.setViewVisibility(R.id.word10, View.INVISIBLE);
                        break;
                }
            }
        }

        for (int i = 0; i < length; i++) {
            JSONObject jKeyword = jKeywords.getJSONObject(i);
            // The keyword score is scaled by 100 and truncated toward zero for GetStatDrawable,
            // e.g. 0.985787502 gives 98 and -0.183460568 gives -18.
            int keyScre = (int) (jKeyword.getDouble("score") * 100);

            // Index i fills view word(i+1); because length never exceeds the keyword count, the
            // slots hidden above are never filled.
            switch (i) {
                case 0:
                    mNotificationDouble.setTextViewText(R.id.word1, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word1, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 1:
                    mNotificationDouble.setTextViewText(R.id.word2, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word2, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 2:
                    mNotificationDouble.setTextViewText(R.id.word3, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word3, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 3:
                    mNotificationDouble.setTextViewText(R.id.word4, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word4, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 4:
                    mNotificationDouble.setTextViewText(R.id.word5, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word5, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 5:
                    mNotificationDouble.setTextViewText(R.id.word6, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word6, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 6:
                    mNotificationDouble.setTextViewText(R.id.word7, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word7, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 7:
                    mNotificationDouble.setTextViewText(R.id.word8, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word8, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 8:
                    mNotificationDouble.setTextViewText(R.id.word9, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word9, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 9:
                    mNotificationDouble.setTextViewText(R.id.word10, jKeyword.getString("word"));
                    mNotificationDouble.setInt(R.id.word10, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
            }
        }
        return mNotificationDouble;
    }

    /**
     * Same steps as GetNotification, but for the five-slot layout, so at most the first five
     * keywords are shown.
     */
    public RemoteViews GetNotificationSingle(int score, String keywords) throws JSONException {

        RemoteViews mNotificationSingle = new RemoteViews(mContext.getPackageName(), R.layout.item_notification_single);
        mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f60d);
        mNotificationSingle.setTextViewText(R.id.text, "Score: " + score);

        // Uses the same score bands as GetNotification, so both layouts show the same emoji for a
        // given score.
        if (score <= -80) {
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f621);
        } else if (score > -80 && score <= -50) { // angry face
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f620);
        } else if (score > -50 && score <= -30) { // disappointed face
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f61e);
        } else if (score > -30 && score < -15) { // frowning face with open mouth
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f626);
        } else if (score >= -15 && score <= 15) { // neutral face
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f610);
        } else if (score > 15 && score < 30) { // slightly smiling face
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f642);
        } else if (score >= 30 && score < 50) { // grinning face
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f600);
        } else if (score >= 50 && score < 80) { // smiling face with open mouth and smiling eyes
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f604);
        } else if (score >= 80) { // smiling face with heart-shaped eyes
            mNotificationSingle.setImageViewResource(R.id.image, R.drawable.emoji_1f60d);
        }

        JSONArray jKeywords = new JSONArray(keywords);
        int length = 5;
        // With fewer than five keywords, the slots from the count up to word5 are hidden, e.g.
        // three keywords hide word4 and word5. The loop also reaches index 5, which has no case
        // and changes nothing.
        if (jKeywords.length() < 5) {
            length = jKeywords.length();
            for (int j = jKeywords.length(); j <= 5; j++) {
                switch (j) {
                    case 0:
                        mNotificationSingle.setViewVisibility(R.id.word1, View.INVISIBLE);
                        break;
                    case 1:
                        mNotificationSingle.setViewVisibility(R.id.word2, View.INVISIBLE);
                        break;
                    case 2:
                        mNotificationSingle.setViewVisibility(R.id.word3, View.INVISIBLE);
                        break;
                    case 3:
                        mNotificationSingle.setViewVisibility(R.id.word4, View.INVISIBLE);
                        break;
                    case 4:
                        mNotificationSingle.setViewVisibility(R.id.word5, View.INVISIBLE);
                        break;
                }
            }
        }

        for (int i = 0; i < length; i++) {
            JSONObject jKeyword = jKeywords.getJSONObject(i);
            // Scaled and truncated the same way as in GetNotification before the background is
            // chosen.
            int keyScre = (int) (jKeyword.getDouble("score") * 100);

            switch (i) {
                case 0:
                    mNotificationSingle.setTextViewText(R.id.word1, jKeyword.getString("word"));
                    mNotificationSingle.setInt(R.id.word1, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 1:
                    mNotificationSingle.setTextViewText(R.id.word2, jKeyword.getString("word"));
                    mNotificationSingle.setInt(R.id.word2, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 2:
                    mNotificationSingle.setTextViewText(R.id.word3, jKeyword.getString("word"));
                    mNotificationSingle.setInt(R.id.word3, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 3:
                    mNotificationSingle.setTextViewText(R.id.word4, jKeyword.getString("word"));
                    mNotificationSingle.setInt(R.id.word4, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
                case 4:
                    mNotificationSingle.setTextViewText(R.id.word5, jKeyword.getString("word"));
                    mNotificationSingle.setInt(R.id.word5, "setBackgroundResource", AnalyzeUtils.GetStatDrawable(keyScre));
                    break;
            }
        }
        return mNotificationSingle;
    }

}
