/*
 * Shows an intro screen that asks the user to turn on notification listener access, then reacts
 * once CustomUtils.hasAccessGranted reports it. onCreate records whether that check already passes
 * in enabled. onCreateView wires the button to open the system settings page and post a tutorial
 * notification. onActivityCreated sizes the layout and either plays the entry animation or hides
 * the prompt. Each onResume re-checks access and, if it passes, calls FinishFragment, which
 * cancels the tutorial notification and plays the closing animation. When enabled was false, that
 * closing animation finishes the host activity.
 */
package ai.message;

import ai.message.constants.Constants;
import ai.message.utils.CustomUtils;
import ai.message.utils.Units;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The API-level annotation only quiets lint about Oreo-level calls; CreateTutorialNotification
 * still branches on SDK_INT for older releases.
 */
@TargetApi(Build.VERSION_CODES.O)
public class IntroNotificationFragment extends Fragment {

    final String mActivity = getClass().getSimpleName();

    // Layouts
    LinearLayout mLayout;
    Button mBtnSettings;

    // Text
    TextView mTitle;
    TextView mSubTitle;

    // Shared preferences
    SharedPreferences sharedPref;

    // Globals
    Context mContext;
    boolean paused = false;
    boolean enabled = false;

    /**
     * Id shared by the post in CreateTutorialNotification and the cancel in FinishFragment;
     * posting again replaces the earlier tutorial notification instead of stacking a second one.
     */
    private static final int NOTIFICATION_ANALYZE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // The application context is kept so that system services and the animation end callback
        // still have a usable context while the activity is going away.
        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Because the instance is retained, onCreate does not run again on rotation, so enabled
        // keeps the result of this first check.
        if(AccessEnabled()){
            enabled = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_intro_notifications, container, false);

        // Linear Layout
        mLayout = view.findViewById(R.id.intro_layout_linear);

        // Title
        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);
        mBtnSettings = view.findViewById(R.id.btn_settings);

        // Title font
        Typeface medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(medium);

        // Button
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The notification is posted right after settings opens, so its hint is visible
                // while the user is on that page.
                startActivity(intent);

                // Create the tutorial notification
                CreateTutorialNotification();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: if 400dp converts to 1100px on a 1080px-wide screen, the layout keeps 1080px;
        // on a wider screen it is capped at the converted 400dp.
        int width = metrics.widthPixels;

        // Reduce width
        if(width > Units.dpToPx(mContext, 400)){
            width = Units.dpToPx(mContext, 400);
        }
        mLayout.getLayoutParams().width = width;

        // Reduce width paragraphs (based on the full screen width)
        int paragraphWidth = (int) (metrics.widthPixels / 1.25);
        if(paragraphWidth > Units.dpToPx(mContext, 300)){
            paragraphWidth = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = paragraphWidth;

        // Animate the layout (if enabled, don't do this)
        if(enabled){
            mSubTitle.setVisibility(View.GONE);
            mBtnSettings.setVisibility(View.GONE);
        }
        else{

            // Animate the layout
            mTitle.setTranslationY(Units.dpToPx(mContext, 20));
            // The title starts 20dp low and slides up over 1000ms after 300ms; the subtitle fades
            // in at 1000ms and the button animates at 2000ms, so the three appear in sequence.
            mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000).setStartDelay(300);

            mSubTitle.setAlpha(0);
            mSubTitle.animate().alpha(1).setDuration(1000).setStartDelay(1000);

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
            anim.setStartOffset(2000);
            mBtnSettings.startAnimation(anim);
        }

    }

    public  boolean AccessEnabled(){
        return CustomUtils.hasAccessGranted(getContext());
    }

    /**
     * Runs from onResume, after onActivityCreated, so the views and mContext are already set.
     */
    public void FinishFragment(){

        // Cancel the tutorial
        NotificationManager mNotifyMgrAN = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgrAN.cancel(NOTIFICATION_ANALYZE);

        mTitle.setText("Notification Hidden!");
        // The title text changes in both branches; only the animation differs by enabled.
        if(enabled){
            mTitle.setTranslationY(Units.dpToPx(mContext, 20));
            mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000).setStartDelay(300);
        }
        else {

            // Finishing is tied to the end of the subtitle fade, so the activity closes about
            // 2000ms after this call. The activity is finished only if the fragment is still
            // attached.
            mSubTitle.animate().translationYBy(Units.dpToPx(mContext, 20)).alpha(0).setDuration(1000).setStartDelay(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Exit
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            mBtnSettings.animate().translationYBy(Units.dpToPx(mContext, 20)).alpha(0).setDuration(1000).setStartDelay(300);
        }
    }

    // Create the notification
    public void CreateTutorialNotification()
    {
        // Built on the channel named by Constants.MESSAGEAI_CLIPBOARD. Auto-cancel removes it when
        // tapped.
        NotificationCompat.Builder builderAN = new NotificationCompat.Builder(mContext, Constants.MESSAGEAI_CLIPBOARD)
                .setSmallIcon(R.drawable.icon_logo_outline)
                .setContentTitle("Tap " + getString(R.string.app_name))
                .setContentText("Then, select \"Allow\".")
                .setColor(ContextCompat.getColor(mContext, R.color.button_pressed))
                .setAutoCancel(true)
                .setShowWhen(false);

        // Large icon on Marshmallow and older
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builderAN.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.image_logo));
        }

        // Pre-oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // Before Oreo there are no channels, so priority and a vibrate pattern set on the
            // builder stand in for channel importance.
            builderAN.setPriority(NotificationCompat.PRIORITY_MAX);
            builderAN.setVibrate(new long[]{});
        }
        // Special color for lollipop
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 this overrides the accent color set above.
            builderAN.setColor(ContextCompat.getColor(mContext, R.color.bg_send_message));
        }

        // Build notification
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builderAN.setAutoCancel(true);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(NOTIFICATION_ANALYZE, builderAN.build());
        }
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

        // This runs on every resume while access is granted, including the first. A user who
        // already granted access sees only the title animate, and one returning from settings
        // after granting it gets the finish animation.
        if(AccessEnabled()) {
            FinishFragment();
        }
    }

}
