/*
 * Shows the first intro screen: a title in a font loaded from assets, a subtitle, a next button,
 * and a terms line whose links point at URLs taken from remote config. onCreate caches the
 * application context and preferences, onCreateView inflates and wires the views, and
 * onActivityCreated, which runs after both, sizes the layout to the window and staggers the
 * entrance animations. Tapping next hides the terms and swaps the demo fragment into
 * fragment_container on the back stack.
 */
package ai.message;

import ai.message.constants.Constants;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.RemoteConfigUtils;
import ai.message.utils.TextUtils;
import ai.message.utils.Units;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class IntroWelcomeFragment extends Fragment {
    final String mActivity = this.getClass().getSimpleName();

    Context mContext;
    LinearLayout mLayout;
    TextView mTitle;
    TextView mSubTitle;
    ImageButton mBtnNext;
    TextView mTerms;

    SharedPreferences sharedPref;

    /**
     * Set true in onPause and false in onResume, so it reflects whether the fragment sits between
     * those two callbacks.
     */
    boolean paused = false;

    public IntroWelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes; mContext comes from the
        // application context, so it stays valid across them.
        setRetainInstance(true);

        // Get context
        mContext = getActivity().getApplicationContext();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_welcome, container, false);

        mLayout = view.findViewById(R.id.intro_layout_linear);

        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);

        mBtnNext = view.findViewById(R.id.btn_next);
        mTerms = view.findViewById(R.id.intro_terms);

        // The font is read from the app's assets each time the view is created, and only the title
        // uses it.
        Typeface customFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(customFont);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTerms.setVisibility(View.GONE);

                IntroDemoFragment fragment = new IntroDemoFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The four resources are enter and exit for this replace, then pop-enter and
                // pop-exit for when Back reverses it, so going forward slides up and going back
                // slides down.
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down);
                // replace removes whatever fragment occupies fragment_container and tags the demo
                // fragment "currentFragment" so it can be found by that tag.
                transaction.replace(R.id.fragment_container, fragment, "currentFragment");
                // With the transaction on the back stack, Back pops the demo fragment and brings
                // this welcome screen back.
                transaction.addToBackStack(null);
                transaction.commit();

                AnalyticsUtils.Click(mContext, "Intro", "Main");
            }
        });

        mTerms.setClickable(true);
        // LinkMovementMethod makes the anchor spans built below respond to taps and open their
        // URLs; without it the links render but do nothing.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // Terms Text
        String text = "Tap &quot;Continue&quot; to accept the <a href=\""
                + RemoteConfigUtils.getWebsite(Constants.WEB_TERMS) + "\">Terms of Service</a> and <a href=\""
                + RemoteConfigUtils.getWebsite(Constants.WEB_PRIVACY) + "\">Privacy Policy</a>.";
        // The string is HTML: &quot; renders as a quote mark, and each anchor's href is the URL
        // RemoteConfigUtils returns for that key.
        mTerms.setText(TextUtils.fromHtml(text));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get window metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the display size in pixels through the activity, so it needs the fragment
        // attached; onActivityCreated runs only once that holds.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Set layout size
        int width_layout = width > Units.dpToPx(mContext, 400) ? Units.dpToPx(mContext, 400) : width;
        mLayout.getLayoutParams().width = width_layout;

        // Set text width
        int width_subtitle = (int) (width / 1.25);
        if (width_subtitle > Units.dpToPx(mContext, 300)) {
            width_subtitle = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = width_subtitle;
        mTerms.getLayoutParams().width = width_subtitle;

        // Each view starts offset or transparent and animates back to rest, staggered: title at
        // 300 ms, subtitle at 1000 ms, button at 2000 ms, terms at 3000 ms, each lasting 1000 ms
        // except the button, whose timing otherwise comes from fade_in_bounce.
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        // translationYBy(-20 dp) cancels the +20 dp offset set above, so the title slides up into
        // its laid-out position.
        mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000L).setStartDelay(300);

        mSubTitle.setAlpha(0.0f);
        mSubTitle.animate().alpha(1.0f).setDuration(1000).setStartDelay(1000);

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
        anim.setStartOffset(2000);
        mBtnNext.startAnimation(anim);

        mTerms.setAlpha(0);
        mTerms.setTranslationY(Units.dpToPx(mContext, 20));
        mTerms.animate().alpha(1.0f).translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000L).setStartDelay(3000);

        // Logged each time onActivityCreated runs, which includes each recreation of the activity.
        AnalyticsUtils.Click(mContext, "Intro", "Start");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Pause
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!isAdded()) {
            getActivity();
        }
    }
}
