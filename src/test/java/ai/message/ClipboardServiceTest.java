package ai.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.message.receiver.NotificationActionReceiver;
import ai.message.service.ClipboardMonitorService;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {

    static final String TEXT = "What a wonderful day, I love it!";

    ApiServer mServer;
    App mApp;
    NotificationManager mNotificationManager;
    ServiceController<ClipboardMonitorService> mService;

    @Before
    public void setUp() throws Exception {
        FirebaseFirestore.clearForTests();
        mServer = ApiServer.start(8765);
        mApp = (App) RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mService = Robolectric.buildService(ClipboardMonitorService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mService.destroy();
        if (mServer != null) {
            mServer.stop();
        }
    }

    void Copy(String text) {
        ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<DocumentSnapshot> Messages() {
        Task<QuerySnapshot> task = mApp.mFirestoreRepository.messagesCollectionReference.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult().getDocuments();
    }

    /** Runs the main looper until count messages are stored or tries * 70 ms pass, then returns the messages. */
    List<DocumentSnapshot> WaitMessages(int count, int tries) throws InterruptedException {
        for (int i = 0; i < tries && Messages().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Messages();
    }

    String ScoreText() {
        Notification notification = shadowOf(mNotificationManager).getNotification(2);
        return ((TextView) notification.contentView.apply(mApp, null).findViewById(R.id.text)).getText().toString();
    }

    /** A copy is stored with the API's score and keywords and notified; copying it again only moves it up. */
    @Test
    public void copyStoresScoredMessageOnceAndNotifies() throws Exception {
        Copy(TEXT);
        List<DocumentSnapshot> messages = WaitMessages(1, 70);
        assertEquals(1, messages.size());
        DocumentSnapshot message = messages.get(0);
        assertEquals(TEXT, message.getString("message"));
        long score = message.getLong("score");
        assertTrue(score > 0);
        assertTrue(message.getString("keywords").contains("\"word\":\"love\""));
        assertEquals("MESSAGEAI_CLIPBOARD", shadowOf(mNotificationManager).getNotification(2).getChannelId());
        assertEquals("Score: " + score, ScoreText());

        mApp.mFirestoreRepository.updateMessageField(message.getId(), "create_at", 5);
        mApp.mFirestoreRepository.deleteMessage(message.getId());
        mNotificationManager.cancel(2);
        Copy(TEXT);
        messages = WaitMessages(2, 15);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).getLong("create_at") > 5);
        assertEquals(0L, (long) messages.get(0).getLong("remove_at"));
        assertEquals("Score: " + score, ScoreText());
    }

    /** An empty clip and one over MESSAGE_WORDCOUNT words are not analysed. */
    @Test
    public void emptyAndTooLongClipsStoreNothing() throws Exception {
        Copy("");
        Copy(String.join(" ", Collections.nCopies(601, "good")));
        Copy(TEXT);
        WaitMessages(1, 70);
        List<DocumentSnapshot> messages = WaitMessages(2, 15);
        assertEquals(1, messages.size());
        assertEquals(TEXT, messages.get(0).getString("message"));
        assertTrue(ShadowLog.getLogsForTag("ClipboardMonitorService").isEmpty());
    }

    /** An API error stores nothing and posts no score notification. */
    @Test
    public void apiErrorStoresNothing() throws Exception {
        mServer.stop();
        mServer = null;
        Copy(TEXT);
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ClipboardMonitorService").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(ShadowLog.getLogsForTag("ClipboardMonitorService").isEmpty());
        assertTrue(Messages().isEmpty());
        assertNull(shadowOf(mNotificationManager).getNotification(2));
    }

    /** With usage access and a selection reloaded by SELECTED_APPS, only copies made in a selected app are stored. */
    @Test
    public void copyInUnselectedAppStoresNothing() throws Exception {
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                mApp.getApplicationInfo().uid, mApp.getPackageName(), AppOpsManager.MODE_ALLOWED);
        mApp.mFirestoreRepository.userDocumentReference.collection("selected_apps").document("com.whatsapp")
                .set(Collections.singletonMap("package_name", "com.whatsapp"));
        mService.get().onStartCommand(new Intent().putExtra("SELECTED_APPS", "Update"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        UsageStatsManager usage = (UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usage).addEvent("com.other", now - 2000, UsageEvents.Event.ACTIVITY_RESUMED);
        Copy("I hate waiting so long");
        shadowOf(usage).addEvent("com.whatsapp", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        Copy(TEXT);
        WaitMessages(1, 70);
        List<DocumentSnapshot> messages = WaitMessages(2, 15);
        assertEquals(1, messages.size());
        assertEquals(TEXT, messages.get(0).getString("message"));
    }

    /** The notification's My Message action marks user_id 1, toasts, and the service drops notification 2. */
    @Test
    public void myMessageActionMarksMessageAndRemovesNotification() throws Exception {
        Copy(TEXT);
        String id = WaitMessages(1, 70).get(0).getId();
        Notification.Action action = shadowOf(mNotificationManager).getNotification(2).actions[0];
        assertEquals("My Message", action.title.toString());
        new NotificationActionReceiver().onReceive(mApp, shadowOf(action.actionIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1L, (long) Messages().get(0).getLong("user_id"));
        assertEquals(id, Messages().get(0).getId());
        assertEquals("Added as My Message", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), start.getComponent().getClassName());
        assertNotNull(shadowOf(mNotificationManager).getNotification(2));
        mService.get().onStartCommand(start, 0, 3);
        assertNull(shadowOf(mNotificationManager).getNotification(2));
    }
}
