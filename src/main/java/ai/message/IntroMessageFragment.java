/*
 * Shows an intro message screen with a title, a subtitle and a next button. Tapping the button
 * replaces fragment_container with IntroDemoFragment and adds the change to the back stack.
 * onCreate keeps the application context and the default preferences. onCreateView finds the views
 * and wires the button, and onActivityCreated sizes the layout and subtitle from the display width
 * and staggers their entrance. The paused flag is set in onPause and cleared in onResume.
 */
package ai.message;

import ai.message.utils.Units;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class IntroMessageFragment extends Fragment {
    /**
     * Main attributes
     */
    final String mActivity = getClass().getSimpleName();
    Context mContext;
    boolean paused = false;

    LinearLayout mLayout;

    TextView mTitle;
    TextView mSubTitle;
    ImageButton mBtnNext;

    /**
     * Fragment attributes
     */
    SharedPreferences sharedPref;

    public IntroMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the same fragment object across a configuration change.
        setRetainInstance(true);

        // getActivity is non-null in onCreate, and only its application context is kept.
        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_intro_message, container, false);

        mLayout = root.findViewById(R.id.intro_layout_linear);

        mTitle = root.findViewById(R.id.intro_title);
        mSubTitle = root.findViewById(R.id.intro_subtitle);
        mBtnNext = root.findViewById(R.id.btn_next);

        // Set typeface
        Typeface tfMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(tfMedium);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create fragment
                Fragment newFragment = new IntroDemoFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with
                // this fragment,
                // and add the transaction to the back stack so the user can
                // navigate back
                transaction.setCustomAnimations(R.anim.slide_in_up,
                        R.anim.slide_out_up,
                        R.anim.slide_in_down,
                        R.anim.slide_out_down);
                // The slide-up pair animates this replacement, and the slide-down pair plays when
                // the back stack pops it. The tag "currentFragment" lets the shown fragment be
                // found by tag.
                transaction.replace(R.id.fragment_container, newFragment, "currentFragment");
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // define screen X
        int mScreenWidth = metrics.widthPixels;

        // The layout takes the display width up to 400dp, and the subtitle gets 80% of it up to
        // 300dp. For example, 1080 pixels gives 864 for the subtitle before the cap.
        int lWidth = mScreenWidth;
        if (mScreenWidth > Units.dpToPx(mContext, 400)) {
            lWidth = Units.dpToPx(mContext, 400);
        }
        mLayout.getLayoutParams().width = lWidth;

        int stWidth = (int)(mScreenWidth / 1.25);
        if (stWidth > Units.dpToPx(mContext, 300)) {
            stWidth = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = stWidth;

        // animate title
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        // The title rises 20dp starting at 300 ms. The subtitle fades in from 1000 ms and is done
        // at 2000 ms.
        mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20))
                .setDuration(1000).setStartDelay(300);
        // animate subtitle
        mSubTitle.setAlpha(0);
        mSubTitle.animate().alpha(1)
                .setDuration(1000).setStartDelay(1000);
        // animate button
        Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_scale);
        // Overrides the animation's own duration with two seconds and waits three seconds, so the
        // button appears only after the subtitle has finished fading in.
        anim2.setDuration(2000);
        anim2.setStartOffset(3000);
        mBtnNext.startAnimation(anim2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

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
