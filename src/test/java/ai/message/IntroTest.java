package ai.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.message.adapter.AppsAdapter;
import ai.message.constants.Constants;
import ai.message.database.FirestoreRepository;
import ai.message.interfaces.FirestoreInterface;
import ai.message.model.Apps;
import ai.message.service.ClipboardMonitorService;
import ai.message.service.NotificationHideService;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    App mApp;
    List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        FirebaseFirestore.clearForTests();
        EventBus.getDefault().removeAllStickyEvents();
        mApp = (App) RuntimeEnvironment.getApplication();
        UsageAccess(AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    static void Idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ActivityController<IntroActivity> Intro(String screen) {
        Intent intent = new Intent(mApp, IntroActivity.class);
        if (screen != null) {
            intent.putExtra(Constants.SCREEN_TRANSITION, screen);
        }
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        mControllers.add(controller);
        Idle(0);
        return controller;
    }

    static Fragment Current(ActivityController<IntroActivity> controller) {
        return controller.get().getSupportFragmentManager().findFragmentByTag("currentFragment");
    }

    static QuerySnapshot Get(Query query) {
        Task<QuerySnapshot> task = query.get();
        Idle(0);
        return task.getResult();
    }

    Notification Notification(int id) {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    Intent NextActivity() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** Makes pkg a launchable, installed app labelled label. */
    void Launchable(String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = appInfo;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** Sets this app's usage-access mode (Robolectric allows every op until told otherwise). */
    void UsageAccess(int mode) {
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, mApp.getApplicationInfo().uid, mApp.getPackageName(), mode);
    }

    /** Waits until the app scan's worker thread has filled the grid with count apps, laid out. */
    static AppsAdapter WaitForApps(RecyclerView grid, int count) throws Exception {
        for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(count - 1) == null; i++) {
            Idle(50);
            Thread.sleep(20);
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        return (AppsAdapter) grid.getAdapter();
    }

    /** The texts of a switcher's views (Robolectric's ViewAnimator shadow mixes up which one shows). */
    static List<String> Texts(ViewGroup switcher) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            texts.add(((TextView) switcher.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void Tap(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) item.findViewById(R.id.select_layout)).getChildAt(0).performClick();
    }

    /** The default screen is the welcome; its links open the website's pages, Next the demo. */
    @Test
    public void welcomeLinksOpenWebsiteAndNextShowsDemo() {
        ActivityController<IntroActivity> intro = Intro(null);
        assertTrue(Current(intro) instanceof IntroWelcomeFragment);
        TextView terms = intro.get().findViewById(R.id.intro_terms);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        assertEquals("http://localhost:8765/web/terms", NextActivity().getDataString());
        links[1].onClick(terms);
        assertEquals("http://localhost:8765/web/privacy", NextActivity().getDataString());

        intro.get().findViewById(R.id.btn_next).performClick();
        Idle(0);
        assertTrue(Current(intro) instanceof IntroDemoFragment);
    }

    /** The tutorial screen's Next shows the demo. */
    @Test
    public void tutorialNextShowsDemo() {
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_TUTORIAL);
        assertTrue(Current(intro) instanceof IntroMessageFragment);
        intro.get().findViewById(R.id.btn_next).performClick();
        Idle(0);
        assertTrue(Current(intro) instanceof IntroDemoFragment);
    }

    /** IntroActivity: each SCREEN_TRANSITION value shows its fragment, none the welcome. */
    @Test
    public void eachScreenShowsItsFragment() {
        Object[][] screens = {
                {Constants.SCREEN_INTRO_MAIN, IntroMainFragment.class},
                {Constants.SCREEN_INTRO_DEMO, IntroDemoFragment.class},
                {Constants.SCREEN_INTRO_SELECTAPPS, IntroSelectAppsFragment.class},
                {Constants.SCREEN_INTRO_PERMISSIONS, IntroSelectPermissionsFragment.class},
                {Constants.SCREEN_INTRO_NOTIFICATION, IntroNotificationFragment.class},
                {Constants.SCREEN_INTRO_TUTORIAL, IntroMessageFragment.class},
                {null, IntroWelcomeFragment.class}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], Current(Intro((String) screen[0])).getClass());
        }
    }

    /** Copy on a bubble stores the sample, notifies its score, ends the intro; Next leads on. */
    @Test
    public void demoCopyStoresSampleNotifiesAndNextStartsApp() {
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_DEMO);
        Idle(3000);
        intro.get().findViewById(R.id.left_message_layout).performLongClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View copy = ((ViewGroup) popup.getContentView().findViewById(R.id.menu_vertical)).getChildAt(0);
        assertEquals("Copy", ((TextView) copy.findViewById(R.id.alerttext)).getText().toString());
        copy.performClick();
        Idle(0);
        assertFalse(popup.isShowing());

        List<DocumentSnapshot> stored = Get(mApp.mFirestoreRepository.messagesCollectionReference).getDocuments();
        assertEquals(1, stored.size());
        assertEquals("Hey, I just downloaded an amazing app that let's me find out how people feel about me!",
                stored.get(0).getString("message"));
        assertEquals(Long.valueOf(19), stored.get(0).getLong("score"));
        View content = Notification(2).contentView.apply(mApp, new FrameLayout(mApp));
        assertEquals("Score: 19", ((TextView) content.findViewById(R.id.text)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("INTRO_WELCOME", false));

        Idle(3000);
        TextSwitcher title = intro.get().findViewById(R.id.intro_title);
        assertTrue(Texts(title).contains("You Did It!"));
        View next = intro.get().findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(ClipboardMonitorService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), NextActivity().getComponent().getClassName());
        assertTrue(intro.get().isFinishing());
    }

    /** Launchable apps in a grid, chat apps preselected, taps toggle, Next saves (first save too). */
    @Test
    public void selectAppsTogglesAndSavesSelection() throws Exception {
        Launchable("com.whatsapp", "WhatsApp");
        Launchable("com.example.notes", "Notes");
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_SELECTAPPS);
        RecyclerView grid = intro.get().findViewById(R.id.select_apps);
        RecyclerView strip = intro.get().findViewById(R.id.selected_apps);
        AppsAdapter apps = WaitForApps(grid, 2);
        assertEquals("WhatsApp", apps.getItem(0).getName());
        assertTrue(apps.getItem(0).isSelected());
        assertEquals("com.example.notes", apps.getItem(1).getPackage_name());
        assertFalse(apps.getItem(1).isSelected());
        assertEquals(1, strip.getAdapter().getItemCount());

        Tap(grid, 1);
        Tap(grid, 0);
        assertTrue(apps.getItem(1).isSelected());
        assertFalse(apps.getItem(0).isSelected());
        assertEquals("Notes", ((AppsAdapter) strip.getAdapter()).getItem(0).getName());
        assertEquals(1, strip.getAdapter().getItemCount());

        intro.get().findViewById(R.id.btn_next).performClick();
        Idle(0);
        List<DocumentSnapshot> saved = Get(mApp.mFirestoreRepository.userDocumentReference.collection("selected_apps")).getDocuments();
        assertEquals(1, saved.size());
        assertEquals("com.example.notes", saved.get(0).getId());
        Intent update = shadowOf(mApp).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), update.getComponent().getClassName());
        assertEquals("Update", update.getStringExtra("SELECTED_APPS"));
        assertTrue(Current(intro) instanceof IntroPermissionsFragment);
    }

    /** When the stored selection can't be read, the built-in chat list is preselected; the scan adds on the main thread. */
    @Test
    public void failedSelectionReadPreselectsBuiltInList() throws Exception {
        Launchable("com.whatsapp", "WhatsApp");
        Launchable("com.example.notes", "Notes");
        FirestoreRepository repository = mApp.mFirestoreRepository;
        final FirestoreInterface[] selectedAppsRead = new FirestoreInterface[1];
        mApp.mFirestoreRepository = new FirestoreRepository(mApp, repository.userID) {
            @Override
            public void getSelectedApps(FirestoreInterface firestoreInterface) {
                selectedAppsRead[0] = firestoreInterface;
            }
        };
        try {
            ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_SELECTAPPS);
            RecyclerView grid = intro.get().findViewById(R.id.select_apps);
            selectedAppsRead[0].getFailureListener().onFailure(new FirebaseFirestoreException("UNAVAILABLE"));
            Thread.sleep(300);
            assertEquals(1, grid.getAdapter().getItemCount());
            AppsAdapter apps = WaitForApps(grid, 2);
            assertEquals("com.whatsapp", apps.getItem(0).getPackage_name());
            assertTrue(apps.getItem(0).isSelected());
        } finally {
            mApp.mFirestoreRepository = repository;
        }
    }

    /** A stored selection replaces the built-in list; with usage access Next ends the intro. */
    @Test
    public void storedSelectionPreselectsAndGrantedAccessFinishes() throws Exception {
        Launchable("com.whatsapp", "WhatsApp");
        Launchable("com.example.notes", "Notes");
        mApp.mFirestoreRepository.userDocumentReference.collection("selected_apps")
                .document("com.example.notes").set(new Apps("Notes", "com.example.notes", null));
        UsageAccess(AppOpsManager.MODE_ALLOWED);
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_SELECTAPPS);
        AppsAdapter apps = WaitForApps((RecyclerView) intro.get().findViewById(R.id.select_apps), 2);
        assertEquals("com.example.notes", apps.getItem(0).getPackage_name());
        assertTrue(apps.getItem(0).isSelected());
        assertFalse(apps.getItem(1).isSelected());

        intro.get().findViewById(R.id.btn_next).performClick();
        Idle(0);
        assertTrue(intro.get().isFinishing());
    }

    /** The button opens usage-access settings and posts the hint; resuming with access finishes. */
    void CheckUsageAccess(ActivityController<IntroActivity> intro) {
        intro.get().findViewById(R.id.btn_settings).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, NextActivity().getAction());
        assertEquals("Then, slide \"Permit usage access\" to On.",
                Notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        intro.pause().resume();
        Idle(3000);
        assertFalse(intro.get().isFinishing());

        UsageAccess(AppOpsManager.MODE_ALLOWED);
        intro.pause().resume();
        assertEquals("You're Awesome!", ((TextView) intro.get().findViewById(R.id.intro_title)).getText().toString());
        assertNull(Notification(2));
        Idle(3000);
        assertTrue(intro.get().isFinishing());
    }

    /** SCREEN_INTRO_PERMISSIONS finishes once access is granted, opening nothing else. */
    @Test
    public void usageAccessScreenFinishesOnceGranted() {
        CheckUsageAccess(Intro(Constants.SCREEN_INTRO_PERMISSIONS));
        assertNull(NextActivity());
    }

    /** The usage-access screen after app selection finishes and opens MainActivity. */
    @Test
    public void usageAccessAfterSelectAppsOpensMain() {
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_SELECTAPPS);
        intro.get().findViewById(R.id.btn_next).performClick();
        Idle(0);
        assertTrue(Current(intro) instanceof IntroPermissionsFragment);
        CheckUsageAccess(intro);
        assertEquals(MainActivity.class.getName(), NextActivity().getComponent().getClassName());
    }

    /** The screen asks for notification access; once listed it shows "Notification Hidden!" and finishes. */
    @Test
    public void notificationScreenFinishesOnceListenerEnabled() {
        ActivityController<IntroActivity> intro = Intro(Constants.SCREEN_INTRO_NOTIFICATION);
        intro.get().findViewById(R.id.btn_settings).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, NextActivity().getAction());
        Idle(3000);
        assertFalse(intro.get().isFinishing());

        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(mApp, NotificationHideService.class).flattenToString());
        intro.pause().resume();
        assertEquals("Notification Hidden!", ((TextView) intro.get().findViewById(R.id.intro_title)).getText().toString());
        Idle(3000);
        assertTrue(intro.get().isFinishing());
    }

    /** WebViewActivity shows its TITLE and loads its URL. */
    @Test
    public void webViewShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(mApp, WebViewActivity.class)
                .putExtra(Constants.TITLE, "Terms").putExtra(Constants.URL, "http://localhost:8765/web/terms");
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        mControllers.add(web);
        assertEquals("Terms", web.get().getTitle().toString());
        assertEquals("http://localhost:8765/web/terms",
                shadowOf((WebView) web.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
