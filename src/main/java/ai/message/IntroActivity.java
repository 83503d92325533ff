package ai.message;

import ai.message.constants.Constants;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the intro screens in fragment_container. The SCREEN_TRANSITION extra names the first one;
 * without it the welcome screen is shown.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // After a recreation the fragment manager restores the current screen itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, GetFragment(getIntent().getStringExtra(Constants.SCREEN_TRANSITION)), "currentFragment")
                    .commit();
        }
    }

    private Fragment GetFragment(String screen) {
        switch (screen == null ? "" : screen) {
            case Constants.SCREEN_INTRO_MAIN:
                return new IntroMainFragment();
            case Constants.SCREEN_INTRO_DEMO:
                return new IntroDemoFragment();
            case Constants.SCREEN_INTRO_SELECTAPPS:
                return new IntroSelectAppsFragment();
            case Constants.SCREEN_INTRO_PERMISSIONS:
                return new IntroSelectPermissionsFragment();
            case Constants.SCREEN_INTRO_NOTIFICATION:
                return new IntroNotificationFragment();
            case Constants.SCREEN_INTRO_TUTORIAL:
                return new IntroMessageFragment();
            default:
                return new IntroWelcomeFragment();
        }
    }
}
