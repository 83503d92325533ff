/*
 * Runs an intro step that asks for usage access and, once the app op check passes, closes the
 * intro and opens MainActivity. onCreateView links the button to the usage access settings page
 * and posts a tutorial notification. onActivityCreated always sizes the views and plays the entry
 * animation. Every onResume re-checks access through AccessEnabled and, when it is granted, calls
 * FinishFragment. FinishFragment cancels the notification, animates the content out, finishes the
 * activity, starts MainActivity and logs an analytics click. The notification id 2 is the same one
 * the notification intro fragment uses, so either fragment's post or cancel acts on the same slot.
 */
package ai.message;

import ai.message.constants.Constants;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.Units;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;

public class IntroPermissionsFragment extends Fragment {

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
    ImageView mImage;
    Context mContext;
    boolean paused = false;
    boolean enabled = false;

    /**
     * Same id for posting and cancelling; a repeat post from another button press replaces the
     * shown notification.
     */
    private static final int NOTIFICATION_ANALYZE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // The application context outlives the activity and is later used to start MainActivity
        // from the animation callback.
        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        if(AccessEnabled()){
            enabled = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_intro_permissions, container, false);

        // Linear Layout
        mLayout = view.findViewById(R.id.intro_layout_linear);

        // Title
        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);
        mBtnSettings = view.findViewById(R.id.btn_settings);
        mImage = view.findViewById(R.id.intro_image);

        // Title font
        Typeface medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(medium);

        // Button
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system list where the user grants usage stats access, then posts the
                // hint notification for that page.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        // Same width limits as the notification intro: layout capped at the converted 400dp,
        // subtitle at widthPixels/1.25 capped at the converted 300dp.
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

        // Animate the layout
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20)).setDuration(1000).setStartDelay(300);

        mSubTitle.setAlpha(0);
        mSubTitle.animate().alpha(1).setDuration(1000).setStartDelay(1000);

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
        anim.setStartOffset(2000);
        mBtnSettings.startAnimation(anim);
    }

    public  boolean AccessEnabled() {
        // The result stays false unless the app op mode is exactly MODE_ALLOWED. A default,
        // ignored or errored mode, or a failed package lookup, all count as not granted.
        boolean granted = false;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            // Queries the usage stats operation for this app's own uid and package. checkOpNoThrow
            // returns a mode instead of throwing on a uid and package mismatch.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        catch(PackageManager.NameNotFoundException e){}
        return granted;
    }

    /**
     * Called from onResume, so if access is already granted on first display this runs right after
     * the entry animation begins.
     */
    public void FinishFragment(){

        // Cancel the tutorial
        NotificationManager mNotifyMgrAN = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgrAN.cancel(NOTIFICATION_ANALYZE);

        mTitle.setText("You're Awesome!");

        // The subtitle and button drop 20dp while fading, starting at 1000ms and 300ms.
        mSubTitle.animate().translationYBy(Units.dpToPx(mContext, 20)).alpha(0).setDuration(1000).setStartDelay(1000);
        mBtnSettings.animate().translationYBy(Units.dpToPx(mContext, 20)).alpha(0).setDuration(1000).setStartDelay(300);

        // Animate the image in
        mImage.setScaleX(0);
        mImage.setScaleY(0);
        mImage.setVisibility(View.VISIBLE);

        // Create interpolator
        Interpolator bezier = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);

        // Fade out
        mImage.animate().scaleX(1).scaleY(1).alpha(0).setDuration(1000).setStartDelay(1500).setInterpolator(bezier).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Exit
                if(getActivity() != null) {
                    getActivity().finish();
                }

                // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                // CLEAR_TOP brings an existing MainActivity instance forward and drops the
                // activities above it.
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(mainIntent);
            }
        });

        // Click
        AnalyticsUtils.Click(mContext, "Intro", "Permissions");
    }

    // Create the notification
    public void CreateTutorialNotification()
    {
        // Same builder setup as the notification intro; only the content text differs.
        NotificationCompat.Builder builderAN = new NotificationCompat.Builder(mContext, Constants.MESSAGEAI_CLIPBOARD)
                .setSmallIcon(R.drawable.icon_logo_outline)
                .setContentTitle("Tap " + getString(R.string.app_name))
                .setContentText("Then, slide \"Permit usage access\" to On.")
                .setColor(ContextCompat.getColor(mContext, R.color.button_pressed))
                .setAutoCancel(true)
                .setShowWhen(false);

        // Large icon on Marshmallow and older
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builderAN.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.image_logo));
        }

        // Pre-oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // Pre-Oreo devices have no channels, so the builder's priority and vibrate pattern
            // decide how prominently the notification shows.
            builderAN.setPriority(NotificationCompat.PRIORITY_MAX);
            builderAN.setVibrate(new long[]{});
        }
        // Special color for lollipop
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // API 21 gets a different accent color than the one set in the builder chain.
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

        // The check repeats on each resume, which catches the return from the settings page after
        // the user flips the switch.
        if(AccessEnabled()) {
            FinishFragment();
        }
    }

}
