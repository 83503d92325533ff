package ai.message.service;

import ai.message.App;
import ai.message.R;
import ai.message.constants.Constants;
import ai.message.interfaces.FirestoreInterface;
import ai.message.model.MessageFirestore;
import ai.message.receiver.NotificationActionReceiver;
import ai.message.utils.CustomRequest;
import ai.message.utils.LogUtils;
import ai.message.utils.RemoteConfigUtils;
import ai.message.utils.TextUtils;
import ai.message.utils.VolleySingleton;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that analyses every copied text through the API, stores it in Firestore and
 * posts the score notification. Channels and layouts come from its demo twin, ClipboardMonitorDemo.
 */
public class ClipboardMonitorService extends Service {

    final String mActivity = getClass().getSimpleName();
    private ClipboardMonitorDemo mDemo;
    private ClipboardManager mClipboardManager;
    private NotificationManager mNotificationManager;
    private ArrayList<String> mSelectedApps = new ArrayList<>();

    private final ClipboardManager.OnPrimaryClipChangedListener mListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            String text = TextUtils.PasteText(ClipboardMonitorService.this);
            if (text.trim().isEmpty() || text.trim().split("\\s+").length > Constants.MESSAGE_WORDCOUNT || !SelectedAppInFront()) {
                return;
            }
            AnalyzeText(text);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDemo = new ClipboardMonitorDemo(this);
        // Any type other than 1 or 2 only creates the two channels.
        mDemo.DisplayNotification(0);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForeground(Constants.NOTIFICATION_ONGOING, new NotificationCompat.Builder(this, Constants.MESSAGEAI_SYSTEM)
                .setSmallIcon(R.drawable.icon_logo_outline)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Analyzing copied messages")
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setOngoing(true)
                .setShowWhen(false)
                .build());
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(mListener);
        LoadSelectedApps();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(Constants.UPDATE_NOTIFICATION)) {
            mNotificationManager.cancel(Constants.NOTIFICATION_ANALYZE);
        }
        if (intent != null && intent.hasExtra(Constants.SELECTED_APPS)) {
            LoadSelectedApps();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mClipboardManager.removePrimaryClipChangedListener(mListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replaces the selection with the package names stored in Firestore selected_apps.
     */
    private void LoadSelectedApps() {
        App.mInstance.mFirestoreRepository.getSelectedApps(new FirestoreInterface() {
            @Override
            public OnSuccessListener getSuccessListener() {
                return new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<String> selectedApps = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : querySnapshot) {
                            selectedApps.add(doc.getString("package_name"));
                        }
                        mSelectedApps = selectedApps;
                    }
                };
            }

            @Override
            public OnFailureListener getFailureListener() {
                return new Failure();
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * True unless usage access is granted, apps are selected, and the package of the latest
     * foreground event of the last hour is outside the selection.
     */
    private boolean SelectedAppInFront() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if (mSelectedApps.isEmpty() || appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                getApplicationInfo().uid, getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 60 * 1000L, now + 1000L);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // MOVE_TO_FOREGROUND and ACTIVITY_RESUMED share the value 1.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return mSelectedApps.contains(packageName);
    }

    /**
     * A text already stored (removed ones too) goes back to the top and is notified again;
     * any other is sent to the API.
     */
    private void AnalyzeText(final String text) {
        App.mInstance.mFirestoreRepository.getMessage(text, new FirestoreInterface() {
            @Override
            public OnSuccessListener getSuccessListener() {
                return new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        if (querySnapshot.isEmpty()) {
                            AnalyzeRequest(text);
                            return;
                        }
                        DocumentSnapshot document = querySnapshot.getDocuments().get(0);
                        App.mInstance.mFirestoreRepository.updateMessageField(document.getId(), "remove_at", 0);
                        App.mInstance.mFirestoreRepository.updateMessageCreateAt(document.getId());
                        App.getInstance().RefreshMain();
                        CreateNotification(document.getId(), document.toObject(MessageFirestore.class));
                    }
                };
            }

            @Override
            public OnFailureListener getFailureListener() {
                return new Failure();
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * POSTs the text to analyze/message and stores the reply's score and keywords. An error
     * stores and notifies nothing.
     */
    private void AnalyzeRequest(final String text) {
        CustomRequest request = new CustomRequest(Request.Method.POST, RemoteConfigUtils.getEndpoint(Constants.METHOD_ANALYZE), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final MessageFirestore message = new MessageFirestore(text, response.getInt("score"),
                            response.getJSONArray("keywords").toString(), (int) (new Date().getTime() / 1000L));
                    App.mInstance.mFirestoreRepository.addMessage(message, new FirestoreInterface() {
                        @Override
                        public OnSuccessListener getSuccessListener() {
                            return new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    App.getInstance().RefreshMain();
                                    CreateNotification(documentReference.getId(), message);
                                }
                            };
                        }

                        @Override
                        public OnFailureListener getFailureListener() {
                            return new Failure();
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.error(mActivity, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(mActivity, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("message", text);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Score notification built like ClipboardMonitorDemo.CreateNotification, plus a "My Message"
     * action that hands the document id to NotificationActionReceiver.
     */
    private void CreateNotification(String id, MessageFirestore message) {
        try {
            int score = message.getScore();
            String keywords = message.getKeywords();
            RemoteViews mNotificationSingle = mDemo.GetNotificationSingle(score, keywords);
            RemoteViews mNotification = new JSONArray(keywords).length() > 5 ? mDemo.GetNotification(score, keywords) : mNotificationSingle;

            Intent intent = new Intent(this, NotificationActionReceiver.class);
            intent.putExtra(Constants.MESSAGE_ID, id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.MESSAGEAI_CLIPBOARD)
                    .setSmallIcon(R.drawable.icon_heart_outline)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContent(mNotification)
                    .addAction(R.drawable.icon_heart_outline, "My Message", pendingIntent)
                    .setAutoCancel(true);
            // Before API 26 there is no channel, so the builder carries priority and heads-up view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setContent(mNotificationSingle)
                        .setCustomHeadsUpContentView(mNotification)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVibrate(new long[]{});
            }
            mNotificationManager.notify(Constants.NOTIFICATION_ANALYZE, builder.build());
        } catch (JSONException e) {
            LogUtils.error(mActivity, e);
        }
    }

    /**
     * Logs a failed Firestore call.
     */
    private class Failure implements OnFailureListener {
        @Override
        public void onFailure(@NonNull Exception e) {
            LogUtils.error(mActivity, e);
        }
    }
}
