/*
 * Robolectric tests drive MainActivity end to end, against the repository held by App and a stub
 * API server on port 8765, then check cards, paging, dialogs, settings and the picked picture.
 * Each test seeds documents with Store, opens the activity with Open, and reads the bound cards
 * through List and Card. The paused main looper only advances when Idle runs, so every step that
 * waits on a Firestore task, a snapshot listener or a posted callback idles first. Network replies
 * arrive on other threads, so Tap and the polling loops sleep between idles until the UI reports
 * completion.
 */
package ai.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.message.databinding.ItemCardMainBinding;
import ai.message.interfaces.FirestoreInterface;
import ai.message.model.MessageFirestore;
import ai.message.service.ClipboardMonitorService;
import ai.message.service.SaveImageService;
import ai.message.ui.keyword.Keyword;
import ai.message.ui.keyword.KeywordAdapter;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;
import stream.crosspromotion.AdActivity;

/**
 * The main screen: MainActivity with its message cards, header, settings and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Callbacks that do nothing, for addMessage calls whose outcome the tests read back later with
     * Doc rather than through the callback.
     */
    static final FirestoreInterface NONE = new FirestoreInterface() {
        @Override
        public void onSuccess() {
        }

        @Override
        public OnSuccessListener getSuccessListener() {
            // A new listener is built on each call; the raw Object result is ignored.
            return new OnSuccessListener<Object>() {
                @Override
                public void onSuccess(Object result) {
                }
            };
        }

        @Override
        public OnFailureListener getFailureListener() {
            return new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            };
        }
    };

    /**
     * The application under test; its mFirestoreRepository is the store that every helper writes
     * to and queries.
     */
    App mApp;
    SharedPreferences mPrefs;
    /**
     * Stub API server; left null once a test stops it, so tearDown does not stop it twice.
     */
    ApiServer mServer;
    /**
     * Controller of the activity opened most recently; it is replaced on each Open, so tearDown
     * destroys only the last one.
     */
    ActivityController<MainActivity> mController;
    /**
     * Test start in whole seconds since the epoch, fixed once per test so that every age given to
     * Store is measured from the same instant.
     */
    int mNow;

    /**
     * Runs before every test; the store is reset before any repository call, so documents never
     * carry over between tests.
     */
    @Before
    public void setUp() throws Exception {
        FirebaseFirestore.clearForTests();
        EventBus.getDefault().removeAllStickyEvents();
        mApp = (App) RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // commit writes synchronously, so the intro flag and account id are in place before the
        // activity reads them during Open.
        mPrefs.edit().putBoolean("INTRO_WELCOME", true).putLong("ACCOUNT_ID", 7).commit();
        // Port 8765 is the one the settings test expects in every localhost URL.
        mServer = ApiServer.start(8765);
        mNow = (int) (System.currentTimeMillis() / 1000);
    }

    @After
    public void tearDown() {
        // mController stays null in tests that never open the activity, such as
        // keywordRowsShowSignedScores.
        if (mController != null) {
            // Walks the activity down its lifecycle in order, so it is torn down before the server
            // behind it stops.
            mController.pause().stop().destroy();
        }
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Advances the paused main looper by 50 ms and runs every task due in that time, including
     * Firestore task callbacks and posted UI work.
     */
    static void Idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The timestamp is mNow minus age, so a larger age means an older message; ages 300 and 200
     * give the first message the smaller timestamp.
     */
    void Store(String text, int score, String keywords, int age) {
        mApp.mFirestoreRepository.addMessage(new MessageFirestore(text, score, keywords, mNow - age), NONE);
        Idle();
    }

    /**
     * Queries the message field for an exact match and idles so the task finishes before
     * getResult. It returns the first match and throws when nothing matches.
     */
    DocumentSnapshot Doc(String text) {
        Task<QuerySnapshot> task = mApp.mFirestoreRepository.messagesCollectionReference
                .whereEqualTo("message", text).get();
        Idle();
        return task.getResult().getDocuments().get(0);
    }

    /**
     * setup() runs create, start, resume and visible; the idle then lets the first query and its
     * listener deliver.
     */
    MainActivity Open() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        Idle();
        return mController.get();
    }

    /**
     * Idles so that pending listener updates reach the adapter, then lays the list out again so
     * the view holders reflect them; Open must have run first.
     */
    RecyclerView List() {
        Idle();
        RecyclerView list = mController.get().findViewById(R.id.message_list);
        Layout(list);
        return list;
    }

    /**
     * Exact specs of 1080 by 20000 px give a list tall enough to bind a holder for every message
     * in these small data sets, so lookups by position find one.
     */
    static void Layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // With a height of 20000 px, every card in these small lists is laid out, which is what
        // Card needs.
        view.layout(0, 0, 1080, 20000);
    }

    static ItemCardMainBinding Card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // makes this line throw.
        ItemCardMainBinding card = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(position).itemView);
        // Flushes pending data binding, so the text views already hold the current message's
        // values when the test reads them.
        card.executePendingBindings();
        return card;
    }

    static String Text(View parent, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Every chip is a child layout that holds a TextView with id keyword.
     */
    static String Chip(ViewGroup chips, int index) {
        return Text(chips.getChildAt(index), R.id.keyword);
    }

    /**
     * Depth-first search that returns the first view of the given type. When text is non-null the
     * view is cast to TextView, so the type must be TextView or a subclass such as Button or
     * EditText. When text is null, any instance matches, for example the first ListView in a
     * dialog.
     */
    static <T extends View> T Find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop at once and the search returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = Find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View Dialog() {
        // Decor view of the most recently shown dialog, used as the root for Find.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Builds a JSON array of count entries, word w0, w1 and so on, each with score 0.1 + i/100.0;
     * for count 7 the scores run from 0.1 to 0.16, which the cards show as 10 to 16.
     */
    static String Keywords(int count) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // The comma goes before every entry after the first, so the array never ends with a
            // trailing comma.
            json.append(i > 0 ? "," : "").append(new JSONObject().put("word", "w" + i).put("score", 0.1 + i / 100.0));
        }
        return json.append("]").toString();
    }

    /**
     * Clicks, then polls up to 250 times while the button stays disabled, idling the looper and
     * sleeping 20 ms so the network thread can reply. A button that was never disabled skips the
     * wait, and the final idle delivers any result posted last.
     */
    static void Tap(View button) throws Exception {
        button.performClick();
        for (int i = 0; i < 250 && !button.isEnabled(); i++) {
            Idle();
            Thread.sleep(20);
        }
        Idle();
    }

    /** Cards newest first with score and chips, "+N more", live edits and removals, RefreshMain. */
    @Test
    public void listShowsLiveMessagesNewestFirst() throws Exception {
        // Seven keywords exceed what the card shows at first, so the older card exercises the "+N
        // more" chip.
        Store("older", 10, Keywords(7), 300);
        Store("newer", -20, "[{\"word\":\"calm\",\"score\":0.456}]", 200);
        Open();
        // The first service started after opening is ClipboardMonitorService.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), service.getComponent().getClassName());
        RecyclerView list = List();
        assertEquals(2, list.getAdapter().getItemCount());
        ItemCardMainBinding newer = Card(list, 0);
        assertEquals("newer", newer.message.getText().toString());
        assertEquals("Score: -20", newer.text.getText().toString());
        // Score 0.456 shows as 45, so the card scales by 100 and drops the fraction.
        assertEquals("calm | 45", Chip(newer.keywords, 0));
        assertEquals(View.GONE, newer.userImage.getVisibility());
        ItemCardMainBinding older = Card(list, 1);
        // Seven keywords give six children: five chips and a "+2 more" chip at index 5, since 7 -
        // 5 = 2.
        assertEquals(6, older.keywords.getChildCount());
        assertEquals("w0 | 10", Chip(older.keywords, 0));
        assertEquals("+2 more", Chip(older.keywords, 5));
        // Clicking the more chip expands the row to all seven chips, so index 6 then holds w6 with
        // score 0.16, shown as 16.
        older.keywords.getChildAt(5).findViewById(R.id.keyword).performClick();
        assertEquals(7, older.keywords.getChildCount());
        assertEquals("w6 | 16", Chip(older.keywords, 6));

        // Setting user_id to 1 marks the message as My Message, and the snapshot listener re-binds
        // the card with its picture visible.
        mApp.mFirestoreRepository.updateMessageField(Doc("newer").getId(), "user_id", 1L);
        list = List();
        assertEquals(View.VISIBLE, Card(list, 0).userImage.getVisibility());
        // A hard delete of the document drops its card, leaving only "older".
        mApp.mFirestoreRepository.deleteMessage(Doc("newer").getId());
        list = List();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older", Card(list, 0).message.getText().toString());

        // Age 100 makes "newest" newer than "older", so once RefreshMain has run it takes position
        // 0.
        Store("newest", 5, "", 100);
        mApp.RefreshMain();
        list = List();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newest", Card(list, 0).message.getText().toString());
    }

    /** A store of 25 shows the newest 20, and scrolling to the end loads the older 5. */
    @Test
    public void listPagesByTwenty() {
        // Ages 1000 + i make m0 the newest and m24 the oldest, so the first page holds m0 to m19.
        for (int i = 0; i < 25; i++) {
            Store("m" + i, i, "", 1000 + i);
        }
        // List() is not used here, so Robolectric's own layout binds only some holders and the
        // paging is triggered by the scroll alone.
        RecyclerView list = Open().findViewById(R.id.message_list);
        Idle();
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the last item of the first page loads the next five, m20 to m24, at indices
        // 20 to 24.
        list.scrollToPosition(19);
        Idle();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("m24", mController.get().mAdapter.getItem(24).getMessage());
    }

    /** The long-press sheet soft-deletes a message and adds it to / removes it from My Message. */
    @Test
    public void longPressSheetDeletesAndMarksMyMessage() {
        // "drop" is newer, with age 100, so it sits at position 0 and is the card that gets
        // long-pressed.
        Store("keep", 1, "", 200);
        Store("drop", 2, "", 100);
        Open();
        Card(List(), 0).cardMainLayout.performLongClick();
        Find(Dialog(), Button.class, "Delete").performClick();
        RecyclerView list = List();
        // The document still exists after Delete, with remove_at set, so the delete is soft and
        // the card is only hidden.
        assertNotEquals(0L, (long) Doc("drop").getLong("remove_at"));
        assertEquals(1, list.getAdapter().getItemCount());

        // The first row of the sheet follows the current user_id: it offers Add while the value is
        // 0 and Remove once it is 1, so the two passes toggle it to 1 and back to 0.
        String[] rows = {"Add as My Message", "Remove from My Message"};
        long[] userIds = {1L, 0L};
        for (int i = 0; i < 2; i++) {
            Card(list, 0).cardMainLayout.performLongClick();
            ListView sheet = Find(Dialog(), ListView.class, null);
            assertEquals(rows[i], sheet.getItemAtPosition(0));
            // Clicks row 0 of the sheet without a row view.
            sheet.performItemClick(null, 0, 0);
            list = List();
            assertEquals(userIds[i], (long) Doc("keep").getLong("user_id"));
        }
    }

    /** Each analyser button stores its reply as data1/2/3 and opens its card; a second tap closes it. */
    @Test
    public void analyserButtonsOpenAndCloseCards() throws Exception {
        // Each Tap waits for its own reply from the stub server before the next request starts,
        // and the reply is stored as data1, data2 or data3.
        Store("I love this happy day", 80, "", 100);
        Open();
        ItemCardMainBinding card = Card(List(), 0);
        Tap(card.btnGoogle);
        Tap(card.btnMicrosoft);
        Tap(card.btnWatson);
        DocumentSnapshot doc = Doc("I love this happy day");

        View google = card.card1Layout.findViewWithTag("Google");
        JSONObject data1 = new JSONObject(doc.getString("data1"));
        assertEquals("Score: " + data1.getInt("score"), Text(google, R.id.card_score));
        String keyword = data1.getJSONArray("keywords").getJSONObject(0).getString("keyword");
        // Only the prefix up to " | " is compared; the rest is the keyword's score, which is not
        // checked.
        assertTrue(Chip(google.findViewById(R.id.keyword_layout), 0).startsWith(keyword + " | "));
        View microsoft = card.card2Layout.findViewWithTag("Microsoft");
        // The Microsoft score is a fraction; the card shows it times 100 with the fraction
        // dropped, so 0.876 would show as 87.
        int score = (int) (new JSONObject(doc.getString("data2")).getDouble("score") * 100);
        assertEquals("Score: " + score, Text(microsoft, R.id.card_score));
        View watson = card.card3Layout.findViewWithTag("Watson");
        assertNotNull(new JSONObject(doc.getString("data3")).getJSONObject("emotions"));
        assertEquals(5, ((ViewGroup) watson.findViewById(R.id.emotion_layout)).getChildCount());

        // A second click removes each card at once with no network wait, so performClick is enough
        // here and Tap is not needed.
        for (View button : new View[]{card.btnGoogle, card.btnMicrosoft, card.btnWatson}) {
            button.performClick();
        }
        for (String tag : new String[]{"Google", "Microsoft", "Watson"}) {
            assertNull(card.getRoot().findViewWithTag(tag));
        }
    }

    /** A holder reused for another message shows none of the old message's cards, and toggles its own. */
    @Test
    public void reusedCardShowsOnlyItsOwnAnalysis() {
        // The fourth constructor argument supplies a stored Google reply with score i, so the
        // Google button shows a card without a network call. Timestamps of mNow - 1000 + i put m19
        // at position 0.
        for (int i = 0; i < 20; i++) {
            mApp.mFirestoreRepository.addMessage(new MessageFirestore("m" + i, i, "",
                    "{\"score\":" + i + ",\"keywords\":[]}", null, null, mNow - 1000 + i), NONE);
        }
        RecyclerView list = Open().findViewById(R.id.message_list);
        Idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ItemCardMainBinding card = Card(list, 0);
        card.btnGoogle.performClick();
        assertEquals("Score: 19", Text(card.card1Layout.findViewWithTag("Google"), R.id.card_score));
        // Scrolling 4000 px in steps of 400, idling after each, recycles the holder from position
        // 0 and binds it to another message.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 400);
            Idle();
        }
        // Because messages are newest first, position p holds m(19 - p); for example, p = 6 is m13
        // and shows "Score: 13".
        int position = holder.getAdapterPosition();
        assertTrue(position > 0);
        // The Google card opened for m19 must not carry over into the rebound holder.
        assertNull(card.getRoot().findViewWithTag("Google"));
        card.btnGoogle.performClick();
        assertEquals("Score: " + (19 - position), Text(card.card1Layout.findViewWithTag("Google"), R.id.card_score));
        card.btnGoogle.performClick();
        assertNull(card.getRoot().findViewWithTag("Google"));
    }

    /** A reply that arrives after its holder was reused for another message opens no card there. */
    @Test
    public void lateReplyOpensNoCardInReusedHolder() throws Exception {
        // Ages 100 + i put m0 at position 0; its stub reply is still pending when the scrolling
        // starts.
        for (int i = 0; i < 20; i++) {
            Store("m" + i, i, "", 100 + i);
        }
        RecyclerView list = Open().findViewById(R.id.message_list);
        Idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ItemCardMainBinding card = Card(list, 0);
        card.btnGoogle.performClick();
        // No idle runs while scrolling, so the reply cannot be delivered before the holder is
        // rebound.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 400);
        }
        assertTrue(holder.getAdapterPosition() > 0);
        // Waits for the request to finish, then checks that the reply was stored for m0 but opened
        // no card in the holder now showing another message.
        for (int i = 0; i < 250 && !card.btnGoogle.isEnabled(); i++) {
            Idle();
            Thread.sleep(20);
        }
        Idle();
        assertNotNull(Doc("m0").getString("data1"));
        assertNull(card.getRoot().findViewWithTag("Google"));
    }

    /** A refused request toasts the API's error, an unreachable API the generic one; nothing is stored. */
    @Test
    public void analyserErrorsShowToast() throws Exception {
        // A message of a single space makes the stub server refuse the request with "Message is
        // empty".
        Store(" ", 0, "", 100);
        Open();
        ItemCardMainBinding card = Card(List(), 0);
        Tap(card.btnGoogle);
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        // With the server stopped and the field cleared, the next request cannot connect and
        // tearDown skips the stop.
        mServer.stop();
        mServer = null;
        Tap(card.btnMicrosoft);
        assertEquals(mApp.getString(R.string.toast_error_unknown), ShadowToast.getTextOfLatestToast());
        assertNull(Doc(" ").get("data1"));
        assertNull(Doc(" ").get("data2"));
        assertNull(card.getRoot().findViewWithTag("Google"));
    }

    /** No START_TIME shows the ad; later tutorial 1 (View opens its article), then 2, then the ad. */
    @Test
    public void headerShowsTutorialsByStartTime() {
        // With no START_TIME set, the header shows the ad; this first activity is destroyed by
        // hand because tearDown only ends the last controller.
        assertNotNull(Open().findViewById(R.id.ad));
        mController.pause().stop().destroy();
        mPrefs.edit().putLong("START_TIME", mNow - 100).commit();
        View header = Open().findViewById(R.id.message_header);
        assertNull(header.findViewById(R.id.ad));
        assertEquals("Understanding the Scores", Text(header, R.id.message_title));
        // View opens tutorial 1's URL in WebViewActivity and moves the header on to tutorial 2.
        header.findViewById(R.id.message_button).performClick();
        Intent article = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(mApp.getString(R.string.tutorial_1), article.getStringExtra("URL"));
        assertEquals("How to Use Other AIs", Text(header, R.id.message_title));
        header.findViewById(R.id.message_button_close).performClick();
        // Closing tutorial 2 records both ids in MESSAGE_IDS, after which the header falls back to
        // the ad.
        assertEquals("[\"1\",\"2\"]", mPrefs.getString("MESSAGE_IDS", ""));
        assertNotNull(header.findViewById(R.id.ad));
    }

    /**
     * Opens the activity, selects the settings menu item and returns the fragment from the
     * platform FragmentManager, failing first if the container is not shown.
     */
    SettingsFragment Settings() {
        MainActivity activity = Open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_container).getVisibility());
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Calls the item's click listener directly; a missing key or listener throws.
     */
    static void Click(SettingsFragment settings, String key) {
        Preference item = settings.findPreference(key);
        item.getOnPreferenceClickListener().onPreferenceClick(item);
    }

    /** Settings shows SettingsFragment; its items open their screens and the version; back closes it. */
    @Test
    public void settingsItemsOpenTheirScreens() {
        SettingsFragment settings = Settings();
        assertNull(settings.findPreference("settings_hide_notification"));
        // Each row gives the preference key, the expected activity, the extra to read and its
        // expected value; the URLs point at the stub server's port.
        String[][] items = {
                {"settings_select_apps", IntroActivity.class.getName(), "SCREEN_TRANSITION", "SCREEN_INTRO_SELECTAPPS"},
                {"settings_tutorial", IntroActivity.class.getName(), "SCREEN_TRANSITION", "SCREEN_INTRO_DEMO"},
                {"settings_moreapps", AdActivity.class.getName(), AdActivity.AD_URL, "http://localhost:8765/ads"},
                {"settings_terms", WebViewActivity.class.getName(), "URL", "http://localhost:8765/web/terms"},
                {"settings_privacy", WebViewActivity.class.getName(), "URL", "http://localhost:8765/web/privacy"},
                {"settings_thanks", WebViewActivity.class.getName(), "URL", "http://localhost:8765/web/thanks"}};
        for (String[] item : items) {
            Click(settings, item[0]);
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            // The key is passed as the assertion message, so a failure names the item.
            assertEquals(item[0], item[1], intent.getComponent().getClassName());
            assertEquals(item[0], item[3], intent.getStringExtra(item[2]));
        }
        String version = mApp.getString(R.string.app_name) + " v1.5.1-lite";
        assertEquals(version, settings.findPreference("settings_version").getTitle().toString());
        // The version item opens a dialog that shows the same title text.
        Click(settings, "settings_version");
        assertNotNull(Find(Dialog(), TextView.class, version));
        mController.get().onBackPressed();
        assertEquals(View.GONE, mController.get().findViewById(R.id.settings_container).getVisibility());
    }

    /** After a recreate the retained settings show their progress dialog over the new activity. */
    @Test
    public void retainedSettingsShowProgressOverNewActivity() {
        // After recreate, the same fragment instance is still attached, and the progress dialog
        // from BackupDatabase uses the new activity as its base context.
        SettingsFragment settings = Settings();
        mController.recreate();
        assertSame(settings, mController.get().getFragmentManager().findFragmentById(R.id.settings_container));
        settings.BackupDatabase(mApp.getCacheDir().getPath());
        assertSame(mController.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** Clear History soft-deletes every message; Contact Us sends the feedback through an email chooser. */
    @Test
    public void settingsClearHistoryAndContactUs() {
        Store("one", 1, "", 200);
        Store("two", 2, "", 100);
        SettingsFragment settings = Settings();
        // Clear History asks for confirmation; Delete sets remove_at on every message and the list
        // empties.
        Click(settings, "settings_clear_history");
        Find(Dialog(), Button.class, "Delete").performClick();
        assertEquals(0, List().getAdapter().getItemCount());
        assertNotEquals(0L, (long) Doc("one").getLong("remove_at"));
        assertNotEquals(0L, (long) Doc("two").getLong("remove_at"));

        Click(settings, "settings_contact_us");
        // The dialog's first EditText takes the feedback; the email text must end with it.
        Find(Dialog(), EditText.class, null).setText("Great app");
        Find(Dialog(), Button.class, "Submit").performClick();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Great app"));
    }

    /** A picked image is copied by SaveImageService into USER_IMAGE and loaded on My Message cards. */
    @Test
    public void pickedPictureShowsOnMyMessageCards() throws Exception {
        // user_id 1 makes "mine" a My Message card, so its picture view is visible even before any
        // image exists, and no Glide target is attached yet.
        MessageFirestore mine = new MessageFirestore("mine", 50, "", mNow - 100);
        mine.setUser_id(1L);
        mApp.mFirestoreRepository.addMessage(mine, NONE);
        MainActivity activity = Open();
        ImageView picture = Card(List(), 0).userImage;
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNull(picture.getTag(R.id.glide_custom_view_target_tag));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_picture));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri uri = Uri.parse("content://media/external/images/media/pic.png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        shadowOf(mApp.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        // Drops the ClipboardMonitorService intent recorded during Open, so the next started
        // service is the one sent by the result.
        shadowOf(mApp).clearStartedServices();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent save = shadowOf(mApp).getNextStartedService();
        assertEquals(SaveImageService.class.getName(), save.getComponent().getClassName());
        // Robolectric only records started services, so SaveImageService is built and its start
        // command is run here by hand.
        Robolectric.buildService(SaveImageService.class, save).create().startCommand(0, 1);
        // Polls until the service has stored a path, waiting up to 250 rounds of idle and 20 ms
        // sleep.
        for (int i = 0; i < 250 && mApp.GetUserImage().isEmpty(); i++) {
            Idle();
            Thread.sleep(20);
        }
        assertTrue(mApp.GetUserImage().endsWith("/.Pictures/USER_IMAGE.png"));
        File copy = new File(Uri.parse(mApp.GetUserImage()).getPath());
        // The saved copy must match the registered stream byte for byte.
        assertArrayEquals(image, Files.readAllBytes(copy.toPath()));
        // A Glide target tag on the re-bound card shows that the stored image is now being loaded.
        assertNotNull(Card(List(), 0).userImage.getTag(R.id.glide_custom_view_target_tag));
    }

    /** KeywordAdapter rows show the word and its score, led by a space or minus, on a gradient. */
    @Test
    public void keywordRowsShowSignedScores() {
        // A bare RecyclerView with a linear layout manager, so the adapter can be checked without
        // the activity.
        RecyclerView list = new RecyclerView(mApp);
        list.setLayoutManager(new LinearLayoutManager(mApp));
        list.setAdapter(new KeywordAdapter(mApp, new ArrayList<>(Arrays.asList(new Keyword("calm", 7),
                new Keyword("sad", -7)))));
        Layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("calm", Text(list.getChildAt(0), R.id.word));
        // A positive score 7 shows as " 7", the same width as "-7".
        assertEquals(" 7", Text(list.getChildAt(0), R.id.word_score));
        assertEquals("sad", Text(list.getChildAt(1), R.id.word));
        assertEquals("-7", Text(list.getChildAt(1), R.id.word_score));
        assertTrue(list.getChildAt(1).findViewById(R.id.word).getBackground() instanceof GradientDrawable);
    }
}
