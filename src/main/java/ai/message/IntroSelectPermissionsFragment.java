/*
 * Guides the user through granting usage access and ends the intro once access is granted. The
 * settings button opens the system usage-access screen and posts a tutorial notification. Each
 * time the fragment resumes, AccessEnabled checks the usage-stats app op again. When the op is
 * allowed, FinishFragment cancels the notification, plays an exit animation and finishes the
 * activity when the image animation ends. onActivityCreated sizes the layout and plays a staggered
 * entry animation.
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
import android.graphics.Bitmap;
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

public class IntroSelectPermissionsFragment extends Fragment {
    final String mActivity = getClass().getSimpleName();
    SharedPreferences sharedPref;

    LinearLayout mLayout;
    TextView mTitle, mSubTitle;
    Button mBtnSettings;
    ImageView mImage;

    Context mContext;
    boolean paused = false, enabled = false;

    /**
     * Id shared by notify in CreateTutorialNotification and cancel in FinishFragment; both must
     * use the same value for the tutorial notification to be removed.
     */
    private static final int NOTIFICATION_ANALYZE = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (AccessEnabled()) {
            enabled = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_permissions, container,false);

        mLayout = view.findViewById(R.id.intro_layout_linear);
        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);
        mBtnSettings = view.findViewById(R.id.btn_settings);
        mImage = view.findViewById(R.id.intro_image);

        // Apply visby medium font to title
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(typeface);

        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen opens as a new task; its outcome is picked up only when this
                // fragment resumes, where onResume checks access again.
                Intent usageAccessSettingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                usageAccessSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(usageAccessSettingsIntent);

                CreateTutorialNotification();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;

        // Layout maximum width is 400dp
        int layoutWidth = (width > Units.dpToPx(mContext, 400)) ?
                Units.dpToPx(mContext, 400) : width;
        // A screen 400dp wide or narrower gets the full width; anything wider is held to the pixel
        // value of 400dp.
        mLayout.getLayoutParams().width = layoutWidth;

        // Subtitle maximum width is 300dp
        int subtitleWidth = (int) (width / 1.25);
        if (subtitleWidth > Units.dpToPx(mContext, 300)) {
            subtitleWidth = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = subtitleWidth;

        // Animate title
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        mTitle.animate()
                .translationYBy(-Units.dpToPx(mContext, 20))
                .setDuration(1000L)
                .setStartDelay(300L);

        // Animate subtitle
        mSubTitle.setAlpha(0);
        mSubTitle.animate()
                .alpha(1f)
                .setDuration(1000L)
                .setStartDelay(1000L);

        // Animate button
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
        anim.setStartOffset(2000L);
        mBtnSettings.startAnimation(anim);
    }


    /**
     * Same check as in the app picker: true only when the usage-stats op is MODE_ALLOWED for this
     * app's uid, and false when the package lookup fails.
     */
    public boolean AccessEnabled() {
        boolean granted = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, ai.uid, ai.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return granted;
    }

    /**
     * Reached from onResume once access is granted. The exit is staggered: button from 0.3s,
     * subtitle from 1s and image from 1.5s, each lasting 1s, so the activity finishes about 2.5s
     * after this call.
     */
    public void FinishFragment() {
        // Clear the notification
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ANALYZE);

        // Update text
        mTitle.setText("You're Awesome!");

        // Animate subtitle
        mSubTitle.animate()
                .translationYBy(Units.dpToPx(mContext, 20))
                .alpha(0f)
                .setDuration(1000L)
                .setStartDelay(1000L);

        // Animate button
        mBtnSettings.animate()
                .translationYBy(Units.dpToPx(mContext, 20))
                .alpha(0f)
                .setDuration(1000L)
                .setStartDelay(300L);

        // Animate image
        mImage.setScaleX(0f);
        mImage.setScaleY(0f);
        // The image grows from zero to full scale while fading out, so it is seen only during the
        // growth.
        mImage.setVisibility(View.VISIBLE);
        Interpolator interpolator = PathInterpolatorCompat.create(0.550f, 0.055f, 0.675f, 0.190f);
        mImage.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0f)
                .setDuration(1000L)
                .setStartDelay(1500L)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // By the time the animation ends the fragment may be detached, and
                        // getActivity then returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }});
        AnalyticsUtils.Click(mContext, "Intro", "Permissions");
    }

    /**
     * Posts on the channel Constants.MESSAGEAI_CLIPBOARD. Priority and vibration are set only
     * below Android O, since from O on the channel controls them. On API 23 and lower a large icon
     * is added, and on Lollipop the accent color set above is replaced.
     */
    public void CreateTutorialNotification() {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext, Constants.MESSAGEAI_CLIPBOARD)
                        .setSmallIcon(R.drawable.icon_logo_outline)
                        .setContentTitle("Tap " + getString(R.string.app_name))
                        .setContentText("Then, slide \"Permit usage access\" to On.")
                        .setColor(ContextCompat.getColor(mContext, R.color.button_pressed))
                        .setAutoCancel(true)
                        .setShowWhen(false);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Bitmap iconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.image_logo);
            mBuilder.setLargeIcon(iconLarge);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVibrate(new long[0]);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(mContext, R.color.bg_send_message));
        }
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setAutoCancel(true);
        // getSystemService may return null, in which case no notification is posted.
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ANALYZE, mBuilder.build());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
        // Checked on every resume, so returning from the settings screen with access granted ends
        // the intro; without access the screen stays as it is.
        if (AccessEnabled()) {
            FinishFragment();
        }
    }


}
