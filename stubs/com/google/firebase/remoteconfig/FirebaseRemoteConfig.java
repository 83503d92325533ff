// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config SDK).
// There is no server: the values are the defaults read from the app's XML resource.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Replaces the values with the defaults of an XML resource:
     * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;k&lt;/key&gt;&lt;value&gt;v&lt;/value&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;.
     * The SDK reads it through FirebaseApp's context; here the application comes from ActivityThread.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Exception error = null;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            Map<String, String> values = new HashMap<>();
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
            parser.close();
            synchronized (this) {
                mValues.clear();
                mValues.putAll(values);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults XML", e);
            error = e;
        }
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    source.setResult(null);
                } else {
                    source.setException(failure);
                }
            }
        });
        return source.getTask();
    }

    /** The value of the key, "" when it has none. */
    public synchronized String getString(String key) {
        String value = mValues.get(key);
        return value == null ? "" : value;
    }
}
