/*
 * Robolectric tests of where the app goes when Android starts it. Launch resolves the manifest's
 * launcher intent, checks that it names MainActivity, runs that activity and returns the intent it
 * started next. Each test sets the default shared preferences beforehand to pick a case (first
 * start, finished intro without account, or stored account) and asserts on that intent. The
 * first-start test also builds IntroActivity from it and passes the drawn window to Screenshot,
 * which walks the view tree through CollectTexts.
 */
package ai.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The README's start command: the app starts as Android starts it, from the manifest's
 * launcher, and the first screen is written to target/screen.png with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Listens on port 8765 during every test, so any request the app makes while starting finds
     * the stub.
     */
    ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ApiServer.start(8765);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts the launcher activity and returns the activity it hands over to, if any. */
    static Intent Launch() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The idle after setup() runs work that the activity posted to the main looper.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of starting them, so this is the intent
        // MainActivity started, or null when it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    // Native graphics (the default here is LEGACY, which draws no text and ignores view offsets) on a
    // 1080x1920 phone screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstStartShowsWelcome() throws Exception {
        Intent next = Launch();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The intent was only recorded, so the test builds IntroActivity from it itself.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The welcome screen fades its texts in; let the animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        IntroActivity activity = intro.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof IntroWelcomeFragment);
        Screenshot(activity);
    }

    @Test
    public void finishedIntroWithoutAccountShowsSignUp() {
        // commit() writes synchronously, so the flag is stored before MainActivity reads it;
        // without ACCOUNT_ID the launch must lead to the sign-up form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("INTRO_WELCOME", true).commit();
        Intent next = Launch();
        assertEquals("SCREEN_INTRO_MAIN", next.getStringExtra("SCREEN_TRANSITION"));
    }

    @Test
    public void accountStoredStaysOnMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("INTRO_WELCOME", true).putLong("ACCOUNT_ID", 7).commit();
        Intent next = Launch();
        // Only the clipboard service is started; no other screen replaces the main one.
        assertNull(next);
    }

    /** Draws the activity's window into target/screen.png and prints its visible texts. */
    static void Screenshot(Activity activity) throws Exception {
        // The decor view covers the whole window at its laid-out size; under
        // firstStartShowsWelcome that is 360dp at xxhdpi (3x), 1080 pixels wide.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist in the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        CollectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped with its whole subtree,
     * and empty texts are left out. Buttons and edit fields are TextViews too, so their texts are
     * collected.
     */
    static void CollectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CollectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
