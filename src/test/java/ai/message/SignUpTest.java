/*
 * Robolectric tests that drive the sign-up form of IntroActivity against the in-process stub API
 * server and check what the app stores, shows and sends. Each test gets a fresh ApiServer on port
 * 8765, so no email is registered on the server side at the start. Submit fills the form and taps
 * next without waiting. Await then alternates looper time and real time until the expected state
 * appears, and AwaitToast checks the toast that follows. One test swaps the stub for a server on
 * the same port that refuses every sign-up.
 */
package ai.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.message.constants.Constants;
import ai.message.service.AnalyzeMessageService;
import ai.message.service.MyFcmListenerService;
import ai.message.utils.RemoteConfigUtils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Recreated in every setUp, so its account map starts empty and the first sign-up of a test
     * gets id 1.
     */
    ApiServer mServer;
    App mApp;
    /**
     * Every activity Submit built in this test, kept so tearDown can take each one through pause,
     * stop and destroy.
     */
    List<ActivityController<IntroActivity>> mControllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The default EventBus is a static singleton that outlives one test; dropping its sticky
        // events keeps an event posted in an earlier test from reaching this test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        // Port 8765 matches the api default checked in remoteConfigDefaults, so the app's requests
        // reach this stub.
        mServer = ApiServer.start(8765);
        mApp = App.getInstance();
    }

    @After
    public void tearDown() {
        for (ActivityController<IntroActivity> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        // Frees port 8765, which the next test's setUp must bind again.
        mServer.stop();
    }

    /**
     * Builds a new IntroActivity on the sign-up form (SCREEN_INTRO_MAIN), fills it and taps next,
     * returning before any reply. The last name is always Doe. The sex argument picks a radio
     * button by child index, e.g. 1 clicks the second one; a negative value leaves the group
     * unselected.
     */
    IntroActivity Submit(String first, String email, int sex) {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class,
                new Intent(mApp, IntroActivity.class).putExtra(Constants.SCREEN_TRANSITION, Constants.SCREEN_INTRO_MAIN)).setup();
        mControllers.add(controller);
        IntroActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.intro_edit_firstname)).setText(first);
        ((TextView) activity.findViewById(R.id.intro_edit_lastname)).setText("Doe");
        ((TextView) activity.findViewById(R.id.intro_edit_email)).setText(email);
        if (sex >= 0) {
            ((RadioGroup) activity.findViewById(R.id.intro_radiogroup)).getChildAt(sex).performClick();
        }
        activity.findViewById(R.id.btn_next).performClick();
        return activity;
    }

    /**
     * Each of at most 250 rounds moves the main looper's clock on by 50 ms, then sleeps 20 ms of
     * real time so work on other threads, such as the stub server's handler, can finish: at most
     * about 5 s real and 12.5 s looper time. It never fails on timeout, so callers assert
     * afterwards.
     */
    static void Await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs even when done was already true, giving UI work posted by the result, such as a
        // fragment change or a toast, one more looper second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void AwaitToast(String text) throws InterruptedException {
        // Asserting after the wait makes a timeout fail with the toast actually shown.
        Await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A sign-up stores the account and opens the demo screen; the same email again is refused. */
    @Test
    public void signUpThenSameEmailRefused() throws Exception {
        IntroActivity activity = Submit("Ann", "ann@example.com", 1);
        Await(() -> mApp.hasAccount());
        assertTrue(mApp.hasAccount());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof IntroDemoFragment);

        // Same email, other sex button: the stub checks only the email and answers error_code 301.
        Submit("Ann", "ann@example.com", 0);
        AwaitToast("Email already registered");
    }

    /** A token got before the account goes with the sign-up; a later one reaches the server. */
    @Test
    public void fcmTokenReachesServer() throws Exception {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // No account exists yet, so the app must keep the token itself, as the next line checks.
        service.onNewToken("tok-0");
        assertEquals("tok-0", mApp.getFcmToken());
        Submit("Bob", "bob@example.com", 0);
        Await(() -> mApp.hasAccount());
        assertEquals("tok-0", mServer.tokenOf("bob@example.com"));

        // With an account stored, the new token must go out through account.setFcmToken, which the
        // stub matches by account id (1 here).
        service.onNewToken("tok-1");
        Await(() -> "tok-1".equals(mServer.tokenOf("bob@example.com")));
        assertEquals("tok-1", mServer.tokenOf("bob@example.com"));
    }

    /** An empty first name and a missing network stop the sign-up before it is sent. */
    @Test
    public void localRefusalsSendNothing() throws Exception {
        IntroActivity activity = Submit("", "cy@example.com", 0);
        TextView error = activity.findViewById(R.id.intro_edittext_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("*First Name cannot be empty.", error.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checked after a second of looper time, so the button must be usable again after a local
        // refusal.
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the last sign-up.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) activity.findViewById(R.id.intro_edit_firstname)).setText("Cy");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(View.GONE, error.getVisibility());
        AwaitToast("Network Connection");

        shadowOf(cm).setActiveNetworkInfo(network);
        // The stub would answer 301 here had the no-network attempt reached it, so this success
        // also shows it sent nothing.
        Submit("Cy", "cy@example.com", 0);
        Await(() -> mApp.hasAccount());
        assertTrue(mApp.hasAccount());
    }

    /** A refusal other than 301 (here from an API that refuses every sign-up) shows "Invalid info". */
    @Test
    public void serverRefusalShowsInvalidInfo() throws Exception {
        // The stub holds port 8765, so it must stop before the refusing server can bind there.
        mServer.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // HTTP 200 with error true and error_code 400: the refusal is carried in the body,
                // and 400 is not the duplicate-email code 301.
                byte[] reply = "{\"error\":true,\"error_code\":400}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        refusing.start();
        try {
            Submit("Dee", "dee@example.com", 1);
            AwaitToast("Invalid info");
            assertFalse(mApp.hasAccount());
        } finally {
            refusing.stop(0);
        }
    }

    /** Remote Config answers the app's XML defaults, and endpoints are built from them. */
    @Test
    public void remoteConfigDefaults() {
        assertEquals("http://localhost:8765/", mApp.getFirebaseRemoteConfig().getString("api"));
        assertEquals("http://localhost:8765/analyze/message", RemoteConfigUtils.getEndpoint("analyze/message"));
    }

    /** The manifest declares AnalyzeMessageService and it handles an ANALYZE_MESSAGE intent. */
    @Test
    public void analyzeMessageServiceAccepted() {
        Intent intent = new Intent(mApp, AnalyzeMessageService.class).setAction("ANALYZE_MESSAGE");
        assertNotNull(mApp.getPackageManager().resolveService(intent, 0));
        // The test passes if handling this intent throws nothing.
        Robolectric.buildIntentService(AnalyzeMessageService.class, intent).create().handleIntent();
    }
}
