/*
 * info adds a debug-priority line to the Crashlytics log; error logs to logcat and records the
 * exception in Crashlytics.
 */
package ai.message.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LogUtils {

    public static void info(String activity, String message) {
        Crashlytics.log(Log.DEBUG, activity, message);
    }

    public static void error(String activity, Exception e) {
        Log.e(activity, "Failure: " + e);
        Crashlytics.logException(e);
    }
}
