/*
 * Static helpers shared across the app: score-to-colour and score-to-emoji mapping, device
 * vibration, a daily usage streak kept in default SharedPreferences, the app's version code and a
 * check for notification-listener access. CalculateStreak is the only method that stores state,
 * using two preference keys.
 */
package ai.message.utils;

import ai.message.R;
import ai.message.constants.Constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

public class CustomUtils {

    public static String mActivity = "CustomUtils";

    /**
     * The array is hue, saturation, value for Color.HSVToColor, with hue = score * 1.3, full
     * saturation and value 0.9; an index of 0 gives hue 0 and 100 gives hue 130.
     */
    public static float[] GetStatColor(int score) {
        // Convert the value to a HSV value
        return new float[]{(float) (score * 1.3), 1f, 0.9f};
    }

    public static void Vibrate(Context context, int milliseconds) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // VibrationEffect exists from API 26; older devices use the plain duration overload. A
            // missing vibrator service skips the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(milliseconds);
            }
        }
    }

    /**
     * Counts consecutive days of use, working in epoch seconds. A call within 24 hours before the
     * stored deadline, or after it, increments the count and moves the deadline on. Example: a
     * call on day D stores midnight starting D+2; a call on D+1 is within 24 hours, so the count
     * rises and the deadline becomes midnight starting D+3; a second call on D is more than 24
     * hours early and leaves a nonzero count as is.
     */
    public static int CalculateStreak(Context context) {
        SharedPreferences mPreferences;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Long currentTime = new Date().getTime() / 1000;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        // With no stored deadline the default is exactly 24 hours ahead, so the first call ever
        // passes the check below and starts the count at 1.
        long mStreakTime = mPreferences.getLong(Constants.STREAK_TIME, (currentTime + 24 * 60 * 60));
        int mStreakCount = mPreferences.getInt(Constants.STREAK_COUNT, 0);

        Log.d(mActivity, "Current Time: " + currentTime);
        Log.d(mActivity, "Streak Time: " + mStreakTime);
        Log.d(mActivity, "Streak Count: " + mStreakCount);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Midnight today plus two days: the start of the day after tomorrow in the device time
        // zone.
        tomorrow.add(Calendar.DATE, 2);

        if (mStreakTime - currentTime <= 24 * 60 * 60) {
            mStreakCount++;

            mEditor.putLong(Constants.STREAK_TIME, (tomorrow.getTimeInMillis() / 1000));
            mEditor.putInt(Constants.STREAK_COUNT, mStreakCount);
            Log.d(mActivity, "Streak Time: " + (tomorrow.getTimeInMillis() / 1000));
            Log.d(mActivity, "Streak Count: " + mStreakCount);
        } else if (mStreakCount == 0) {
            // A zero count not yet within 24 hours of its deadline has the deadline moved to
            // midnight starting tomorrow, one day earlier than the first branch would write.
            mEditor.putLong(Constants.STREAK_TIME, (tomorrow.getTimeInMillis() / 1000) - (24 * 60 * 60));
        }

        // This runs after the branch above, so once the deadline has passed, the count written
        // above is overridden with 0, and 0 is returned.
        if (currentTime > mStreakTime) {
            mStreakCount = 0;
            mEditor.putInt(Constants.STREAK_COUNT, 0);
        }

        // apply writes asynchronously; the returned count is the local value, not a re-read.
        mEditor.apply();

        return mStreakCount;
    }

    /**
     * Returns -1 when the package lookup fails; reads the legacy int versionCode field.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean hasAccessGranted(Context context) {
        // The secure setting lists the enabled notification listener components; the test is a
        // substring match on this package name, and an absent setting gives false.
        String accessString = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packagename = context.getPackageName();

        return accessString != null && accessString.contains(packagename);
    }

    /**
     * Same bands as SetImageDrawable: -80 and below, -79..-50, -49..-30, -29..-16, -15..15,
     * 16..29, 30..49, 50..79, 80 and above, each with its own emoji. Example: -30 hits score <=
     * -30; -16 hits score < -15. The Integer is unboxed, so null throws.
     */
    public static void SetMessageScoreImageNotification(RemoteViews remoteViews, Integer score) {
        if (score <= -80) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f621);
        } else if (score <= -50) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f620);
        } else if (score <= -30) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f61e);
        } else if (score < -15) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f626);
        } else if (score <= 15) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f610);
        } else if (score < 30) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f642);
        } else if (score < 50) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f600);
        } else if (score < 80) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f604);
        } else {
            remoteViews.setImageViewResource(R.id.image, R.drawable.emoji_1f60d);
        }
    }

    public static void SetImageDrawable(ImageView imageView, Integer score) {
        if (score <= -80) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f621));
        } else if (score <= -50) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f620));
        } else if (score <= -30) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f61e));
        } else if (score < -15) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f626));
        } else if (score <= 15) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f610));
        } else if (score < 30) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f642));
        } else if (score < 50) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f600));
        } else if (score < 80) {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f604));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.emoji_1f60d));
        }
    }
}
