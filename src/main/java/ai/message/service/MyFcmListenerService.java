/*
 * Receives Firebase Cloud Messaging events for the app. onMessageReceived logs the data payload
 * and, when it is not empty, passes it to generateNotification, which reads the msg, type, id and
 * accountId fields with empty or "0" defaults. onNewToken hands each refreshed token to the App
 * instance, while the deleted-message and message-sent callbacks only log.
 */
package ai.message.service;

import ai.message.App;
import ai.message.constants.Constants;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService implements Constants {

    public final String mActivity = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            remoteMessage.getFrom();

            Map<String, String> data = remoteMessage.getData();
            Log.d(mActivity, "JSON: \"" + data.toString() + "\"");

            if (remoteMessage.getData().size() > 0) {

                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue()); // bundle message
                }

                generateNotification(getApplicationContext(), data);
            }

        } catch (Throwable t) {
            // Catching Throwable keeps a bad payload inside this callback; for example, a
            // non-numeric type value makes Integer.valueOf in generateNotification throw
            // NumberFormatException, which lands here and is only logged.
            Log.d(mActivity, "Error parsing FCM message", t);
        }
    }

    @Override
    public void onDeletedMessages() {
        sendNotification("Deleted messages on server");
    }

    @Override
    public void onMessageSent(String msgId) {
        sendNotification("Upstream message sent. Id=" + msgId);
    }

    private void sendNotification(String msg) {
        Log.e("Message", "Could not parse malformed JSON: \"" + msg + "\"");
    }

    /**
     * Each field keeps its default when its key is absent, so a payload with no "type" key is
     * parsed as 0.
     */
    private void generateNotification(Context context, Map<String, String> extras) {

        String message = "";
        String accountId = "";
        String channel = "";
        String type = "0";

        if (extras != null) {
            if (extras.get("msg") != null) {
                message = extras.get("msg").toString();
            }
            if (extras.get("type") != null) {
                type = extras.get("type").toString();
            }
            if (extras.get("id") != null) {
                channel = extras.get("id").toString();
            }
            if (extras.get("accountId") != null) {
                accountId = extras.get("accountId").toString();
            }
        }

        Integer iType = Integer.valueOf(type);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("FCM", "Refreshed token: " + s);
        // The token is forwarded on every refresh, so the App instance holds the latest one.
        App.getInstance().setServerFcmToken(s);
    }
}
