/*
 * Lets the user pick which installed apps count as chat apps during the intro. On creation it asks
 * the Firestore repository for a package list, and falls back to the built-in chatApps array when
 * the query is empty or fails. LoadSelected adds each installed package from that list to
 * mAppsList and mSelectedAppsList, marked selected. LoadApps then fills in the other launchable
 * apps from a worker thread. Taps arrive as SelectAppEvent over EventBus while the fragment is
 * started, and they move an app in or out of the selection. The next button saves
 * mSelectedAppsList, then either finishes the activity or shows the permission steps.
 */
package ai.message;

import ai.message.adapter.AppsAdapter;
import ai.message.constants.Constants;
import ai.message.interfaces.FirestoreInterface;
import ai.message.interfaces.SelectAppEvent;
import ai.message.model.Apps;
import ai.message.service.ClipboardMonitorService;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.Units;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntroSelectAppsFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    SharedPreferences sharedPref;

    RelativeLayout mLayout;
    TextView mTitle, mSubTitle, mSelectAppsText, mSelectedAppsText, mSelectedAppsEmpty;
    RecyclerView mSelectAppsRecyclerView, mSelectedAppsRecyclerView;

    /**
     * mAdapter draws every app in a three-column grid and mSelectedAdapter draws the chosen ones
     * in a horizontal strip. Each is built over the list of the same role in onCreate, and every
     * change to those lists is followed by a notify call on the matching adapter.
     */
    AppsAdapter mAdapter, mSelectedAdapter;
    /**
     * mAppsList holds every listed app, selected or not; mSelectedAppsList holds the chosen
     * subset, so a selected app sits in both lists with its selected flag set.
     */
    ArrayList<Apps> mAppsList, mSelectedAppsList;
    ImageButton mBtnNext;

    /**
     * Fallback package list. It is used when the remote query returns no documents or fails.
     */
    private String[] chatApps = {
            "com.android.mms",
            "com.android.messaging",
            "com.sonyericsson.conversations",
            "com.facebook.orca",
            "com.facebook.mlite",
            "com.google.android.apps.messaging",
            "com.whatsapp",
            "com.facebook.talk",
            "com.yahoo.mobile.client.android.im",
            "com.tigaomobile.messenger",
            "com.calea.echo",
            "com.link.messages.sms",
            "com.pinger.textfree",
            "com.skype.raider",
            "org.thoughtcrime.securesms",
            "com.instagram.android",
            "com.twitter.android",
            "com.tencent.mm",
            "com.google.android.talk",
            "com.facebook.katana",
            "org.telegram.messenger"
    };
    /**
     * Packages that are preselected and left out of the worker scan. It starts as a growable list
     * that the remote result appends to. An empty or failed query replaces it with a fixed-size
     * view of chatApps, so nothing may be added to it after that.
     */
    private List<String> mChatAppsList;

    GridLayoutManager mGridLayoutManager;
    LinearLayoutManager mLayoutManager;

    Context mContext;
    boolean paused = false;

    /**
     * Built with no Looper argument, so it posts to the thread that constructs the fragment;
     * GetInstalledApps uses it to move list changes off its worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Refresh task assigned by LoadApps and reposted by GetInstalledApps; it is null until
     * LoadApps runs.
     */
    private Runnable mRunnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // The application context outlives the activity, which matters because this fragment is
        // retained and the worker thread and Firestore callbacks use the context.
        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        mAppsList = new ArrayList<>();
        mSelectedAppsList = new ArrayList<>();
        mAdapter = new AppsAdapter(mContext, mAppsList, false);
        mSelectedAdapter = new AppsAdapter(mContext, mSelectedAppsList, true);

        mChatAppsList = new ArrayList<>();
        FirestoreInterface firestoreInterface = new FirestoreInterface() {
            @Override
            public void onSuccess() {

            }

            @Override
            public OnSuccessListener getSuccessListener() {
                return new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // Each document contributes its package_name string in query order, which
                        // is also the order in which the preselected apps appear in both lists.
                        if (!documentSnapshots.isEmpty()) {
                            for (QueryDocumentSnapshot doc : documentSnapshots) {
                                mChatAppsList.add(doc.getString("package_name"));
                            }
                        } else {
                            // An empty result is handled the same way as a failed query: the
                            // built-in array takes over.
                            mChatAppsList = Arrays.asList(chatApps);
                        }
                        // LoadSelected must run only after mChatAppsList is settled, because it
                        // preselects from this list and then starts the scan that excludes it.
                        LoadSelected();
                    }
                };
            }

            @Override
            public OnFailureListener getFailureListener() {
                return new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the built-in list is loaded, as for an empty result.
                        Log.d(TAG, "Failure: " + e);
                        mChatAppsList = Arrays.asList(chatApps);
                        LoadSelected();
                    }
                };
            }
        };
        // In this file the two listeners above are the only callers of LoadSelected, so app
        // loading begins only once this query has completed, whether it succeeds or fails.
        App.mInstance.mFirestoreRepository.getSelectedApps(firestoreInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_apps, container,false);

        mLayout = view.findViewById(R.id.intro_layout_linear);
        mTitle = view.findViewById(R.id.intro_title);
        mSubTitle = view.findViewById(R.id.intro_subtitle);
        mSelectedAppsText = view.findViewById(R.id.selected_apps_text);
        mSelectAppsText = view.findViewById(R.id.select_apps_text);
        mSelectedAppsEmpty = view.findViewById(R.id.selected_apps_empty);
        mBtnNext = view.findViewById(R.id.btn_next);

        // Apply visby medium font to title
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(typeface);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishFragment();
            }
        });

        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        mSelectAppsRecyclerView = view.findViewById(R.id.select_apps);
        mSelectAppsRecyclerView.setLayoutManager(mGridLayoutManager);
        mSelectAppsRecyclerView.setAdapter(mAdapter);
        // Disable item change animation
        RecyclerView.ItemAnimator animator = mSelectAppsRecyclerView.getItemAnimator();
        // onSelectEvent refreshes a tapped cell with notifyItemChanged; with change animations off
        // the cell is rebound in place instead of cross-faded.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }


        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSelectedAppsRecyclerView = view.findViewById(R.id.selected_apps);
        mSelectedAppsRecyclerView.setLayoutManager(mLayoutManager);
        mSelectedAppsRecyclerView.setAdapter(mSelectedAdapter);
        // Lays out the empty state before any data arrives; FinishLoad and onSelectEvent call it
        // again whenever the selected list changes.
        SetSelectedPadding();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int height = display.heightPixels;
        int width = display.widthPixels;

        // The grid takes a fixed share of the screen height; a 1920 px tall screen gives
        // (int)(1920 / 2.25) = 853 px.
        mSelectAppsRecyclerView.getLayoutParams().height = (int) (height / 2.25);

        // Subtitle width is 80% of the screen width, capped at 300dp. A 1080 px wide screen gives
        // 864 px, which is lowered if 300dp converts to fewer pixels.
        int subtitleWidth = (int) (width / 1.25);
        if (subtitleWidth > Units.dpToPx(mContext, 300)) {
            subtitleWidth = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = subtitleWidth;
    }


    /**
     * Runs on the worker thread started by LoadApps. The apps are added to the list and the
     * adapters refreshed only on the main thread via mHandler.
     */
    public void GetInstalledApps() {
        // Get list of all launchable apps
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        // One entry is returned per launcher activity, so apps with no launcher entry never show
        // up, and an app with several launcher activities yields several entries.
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
        String label, packageName;
        int counter = 0;
        for (int x = 0; x < list.size(); x++) {
            ResolveInfo info = list.get(x);
            // Label and icon loading run here on the worker thread; only the change to the list is
            // handed to the handler.
            label = String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm));
            packageName = info.activityInfo.applicationInfo.packageName;
            Drawable drawable = info.loadIcon(pm);
            final Apps app = new Apps(label, packageName, drawable);

            // Add apps that are not already preselected chat apps
            if (!(mChatAppsList.contains(packageName) || packageName.equals("ai.message.lite"))) {
                // The check also leaves out the package ai.message.lite. The add is posted, not
                // done here, so mAppsList is changed only on the handler's thread, where the
                // adapters read it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAppsList.add(app);
                    }
                });
            }
            // counter counts every resolved activity, skipped ones included, so refreshes follow
            // scan progress and not the number of added rows.
            counter++;

            // Every fifth activity, the pending refresh is removed and posted again, so at most
            // one waits in the queue. Because the queue runs in order, it comes after the adds
            // posted before it. With 12 activities, refreshes are posted at 5 and 10, and the one
            // after the loop covers the last two.
            if (counter % 5 == 0) {
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
            }
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }


    /**
     * Must run after mChatAppsList is filled, since the scan filters against it; mRunnable is
     * assigned before the thread starts so GetInstalledApps always has a task to post.
     */
    public void LoadApps() {
        // Runnable that refreshes the lists on the main UI thread
        mRunnable = new Runnable() {
            @Override
            public void run() {
                FinishLoad();
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                GetInstalledApps();
            }
        }).start();
    }


    /**
     * Each listed package that is installed is appended to mAppsList and selected at once. A
     * package that is not installed throws NameNotFoundException and is skipped, so a 21-name list
     * on a phone with 3 of those apps yields 3 selected entries. The refresh shows them before the
     * slower full scan starts.
     */
    public void LoadSelected() {
        // Get apps from mChatAppsList
        PackageManager pm = mContext.getPackageManager();
        for (String chatApp : mChatAppsList) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(chatApp, 0);
                String label = String.valueOf(ai.loadLabel(pm));
                Drawable drawable = ai.loadIcon(pm);
                Apps selectApp = new Apps(label, chatApp, drawable);
                mAppsList.add(selectApp);
                SelectApp(selectApp);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        FinishLoad();
        LoadApps();
    }

    /**
     * Marks the last element of mAppsList rather than looking up selectApp, so it is correct only
     * right after selectApp has been appended to mAppsList, as LoadSelected does.
     */
    public void SelectApp(Apps selectApp) {
        // Set the item in the recyclerview to selected
        int selectApp_index = mAppsList.size() - 1;
        mAppsList.get(selectApp_index).setSelected(true);

        // Add item to mSelectedAppsList
        mSelectedAppsList.add(selectApp);
    }

    /**
     * Rebinds both adapters in full and updates the empty-state layout; it is reached directly
     * from LoadSelected and through mRunnable.
     */
    public void FinishLoad() {
        SetSelectedPadding();
        mAdapter.notifyDataSetChanged();
        mSelectedAdapter.notifyDataSetChanged();
    }


    /**
     * True only when the usage-stats app op is MODE_ALLOWED for this app's own uid; any other
     * mode, or a failed package lookup, gives false. FinishFragment uses it to choose between
     * ending the intro and showing the permission steps.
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
        if (!isAdded()) {
            getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so selection events reach onSelectEvent only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void FinishFragment() {
        // Only onSuccess of this callback does any work: once the save succeeds,
        // ClipboardMonitorService is started with SELECTED_APPS set to "Update" so that it reloads
        // its packages.
        FirestoreInterface firestoreInterface = new FirestoreInterface() {
            @Override
            public void onSuccess() {
                // Update ClipboardMonitorService app packages
                Intent clipboardIntent = new Intent(mContext, ClipboardMonitorService.class);
                clipboardIntent.putExtra(Constants.SELECTED_APPS, "Update");
                mContext.startService(clipboardIntent);
            }

            @Override
            public OnSuccessListener getSuccessListener() {
                return null;
            }

            @Override
            public OnFailureListener getFailureListener() {
                return null;
            }
        };
        // The save is started before navigation and is not waited for, so the steps below run
        // whatever its outcome.
        App.mInstance.mFirestoreRepository.setSelectedApps(mSelectedAppsList, firestoreInterface);
        AnalyticsUtils.Click(mContext, "Intro", "Select Apps");
        // With usage access already granted the intro ends here. Otherwise the instructions
        // replace this fragment in a transaction added to the back stack, so back returns to the
        // app picker.
        if (AccessEnabled()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        else {
            // Open instructions
            IntroPermissionsFragment fragment = new IntroPermissionsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Enter and exit animations for this step, followed by pop-enter and pop-exit for
            // going back.
            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down);
            ft.replace(R.id.fragment_container, fragment, "currentFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    }


    /**
     * Delivered on the main thread, the same thread the handler posts to from GetInstalledApps.
     * The event's app must be found in mAppsList by indexOf, or get(-1) throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectAppEvent event) {
        Apps app = event.getApp();
        // Select or unselect the app, update both lists
        if (mSelectedAppsList.contains(app)){
            // Unselect the app
            int index = mAppsList.indexOf(app);
            mAppsList.get(index).setSelected(false);
            mAdapter.notifyItemChanged(index);
            // The position of the removed entry is not looked up, so the whole strip is rebound.
            // An addition always lands at the end, so only that slot is inserted and scrolled into
            // view.
            mSelectedAppsList.remove(app);
            mSelectedAdapter.notifyDataSetChanged();

        }
        else {
            // Select the app
            int index = mAppsList.indexOf(app);
            mAppsList.get(index).setSelected(true);
            mAdapter.notifyItemChanged(index);
            mSelectedAppsList.add(app);
            mSelectedAdapter.notifyItemInserted(mSelectedAppsList.size() - 1);
            mLayoutManager.scrollToPosition(mSelectedAppsList.size() - 1);
        }
        SetSelectedPadding();
    }

    /**
     * Must be called after every change to mSelectedAppsList: with one or more apps the
     * placeholder is hidden, and with none it is shown and the strip loses its bottom gap.
     */
    public void SetSelectedPadding(){
        if (mSelectedAppsList.size() > 0) {
            // Update padding when selected apps
            mSelectedAppsEmpty.setVisibility(View.GONE);
            mSelectedAppsText.setPadding(0, 0, 0, Units.dpToPx(mContext,24));
            mSelectedAppsRecyclerView.setPadding(0, 0, 0, Units.dpToPx(mContext,24));
        }
        else {
            // Empty mSelectedRecyclerView
            mSelectedAppsEmpty.setVisibility(View.VISIBLE);
            mSelectedAppsText.setPadding(0, 0, 0, Units.dpToPx(mContext,12));
            mSelectedAppsRecyclerView.setPadding(0, 0, 0, 0);

        }
    }

}
