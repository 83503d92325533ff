/*
 * Builds the settings screen from R.xml.settings and gives each item a click handler:
 * confirm-and-delete of all messages, feedback by email, pages opened in WebViewActivity,
 * IntroActivity or AdActivity, and an about dialog, each also logging a click event. The
 * customization group is removed outside two platform versions. Two public methods copy the
 * MessageDB database out to a dated backup or copy a chosen file over it, each behind a progress
 * dialog that onActivityCreated must create first. Both copies are posted with a 100 ms delay and
 * run on the looper of the thread that called them.
 */
package ai.message;

import ai.message.constants.Constants;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.CustomUtils;
import ai.message.utils.RemoteConfigUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stream.crosspromotion.AdActivity;
import stream.customalert.CustomAlertDialogue;

public class SettingsFragment extends PreferenceFragment {

    private final String TAG = this.getClass().getSimpleName();

    Context mContext;

    /**
     * Held so the customization category can be removed from the root screen at the end of
     * onCreate.
     */
    private PreferenceScreen mPreferenceScreen;
    private PreferenceGroup mCustomizationGroup;

    private Preference itemClearHistory;
    private Preference itemSelectApps;
    private Preference itemHideNotification;
    private Preference itemContactUs;
    private Preference itemVersion;
    private Preference itemTerms;
    private Preference itemPrivacy;
    private Preference itemThanks;
    private Preference itemTutorial;
    private Preference itemMoreApps;

    /**
     * Shared by showpDialog and hidepDialog, and created in initpDialog against the current
     * activity.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        setRetainInstance(true);
        // Must precede every findPreference call, since keys resolve only after the XML is
        // inflated; a key absent from it would leave its field null and throw when its listener is
        // set.
        addPreferencesFromResource(R.xml.settings);

        mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        mCustomizationGroup = (PreferenceCategory) findPreference("header_customization");

        itemClearHistory = findPreference("settings_clear_history");
        itemSelectApps = findPreference("settings_select_apps");
        itemHideNotification = findPreference("settings_hide_notification");
        itemMoreApps = findPreference("settings_moreapps");
        itemContactUs = findPreference("settings_contact_us");
        itemVersion = findPreference("settings_version");
        itemTerms = findPreference("settings_terms");
        itemPrivacy = findPreference("settings_privacy");
        itemThanks = findPreference("settings_thanks");
        itemTutorial = findPreference("settings_tutorial");

        itemClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialogue cannot be cancelled, so it closes only through its two buttons, and
                // the delete runs only on the positive one.
                CustomAlertDialogue customAlertDialogue = new CustomAlertDialogue.Builder(getActivity())
                        .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                        .setCancelable(false)
                        .setTitle("Clear History")
                        .setMessage("Are you sure you want to delete all messages?")
                        .setPositiveText("Delete")
                        .setPositiveColor(R.color.negative)
                        .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                        .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                            @Override
                            public void OnClick(View v, Dialog dialog) {
                                CustomUtils.Vibrate(mContext, 20);

                                dialog.dismiss();

                                // Deletes through the repository held on the App singleton; this
                                // handler neither waits for nor reports the outcome.
                                App.mInstance.mFirestoreRepository.deleteMessages();
                            }
                        })
                        .setNegativeText("Cancel")
                        .setNegativeColor(R.color.positive)
                        .setOnNegativeClicked(new CustomAlertDialogue.OnNegativeClicked() {
                            @Override
                            public void OnClick(View v, Dialog dialog) {
                                CustomUtils.Vibrate(mContext, 20);

                                dialog.dismiss();
                            }
                        })
                        .setDecorView(getActivity().getWindow().getDecorView())
                        .build();

                customAlertDialogue.show();

                AnalyticsUtils.Click(mContext, "Button", "Clear History");

                // Returning true marks the click as handled, so the preference framework takes no
                // default action.
                return true;
            }
        });

        itemSelectApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), IntroActivity.class);
                // SCREEN_TRANSITION tells IntroActivity which screen to open; the
                // hide-notification and tutorial items start it the same way with a different
                // screen constant.
                myIntent.putExtra(Constants.SCREEN_TRANSITION, Constants.SCREEN_INTRO_SELECTAPPS);
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Select Apps");

                return true;
            }
        });

        itemHideNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), IntroActivity.class);
                myIntent.putExtra(Constants.SCREEN_TRANSITION, Constants.SCREEN_INTRO_NOTIFICATION);
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Hide Notification");

                return true;
            }
        });

        itemContactUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // One hint per input box: this single entry yields one field, whose text arrives
                // as result.get(0) in the input callback.
                ArrayList<String> input = new ArrayList<>();
                input.add("Message");

                CustomAlertDialogue customAlertDialogue = new CustomAlertDialogue.Builder(getActivity())
                        .setStyle(CustomAlertDialogue.Style.INPUT)
                        .setTitle("Feedback")
                        .setMessage("Send us your feedback!")
                        .setPositiveText("Submit")
                        .setPositiveColor(R.color.positive)
                        .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                        .setOnInputClicked(new CustomAlertDialogue.OnInputClicked() {
                            @Override
                            public void OnClick(View v, Dialog dialog, ArrayList<String> result) {
                                CustomUtils.Vibrate(mContext, 20);

                                // The send intent carries recipient, subject and body, and the
                                // body puts a recipient line before the typed feedback.
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setType("message/rfc822");
                                email.setType("vnd.android.cursor.item/email");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                                email.putExtra(Intent.EXTRA_SUBJECT, "MessageAI Feedback");
                                email.putExtra(Intent.EXTRA_TEXT, "Send to: support@feedback.example\nFeedback:\n" + result.get(0));

                                try {
                                    // This toast appears before the chooser launches; if no
                                    // activity can take the intent, the catch below shows a second
                                    // toast as well.
                                    Toast.makeText(mContext, "Send via email", Toast.LENGTH_SHORT).show();

                                    // mContext is the application context, so the chooser needs a task of its own.
                                    mContext.startActivity(Intent.createChooser(email, "Send email using...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeText("Close")
                        .setNegativeColor(R.color.negative)
                        .setOnNegativeClicked(new CustomAlertDialogue.OnNegativeClicked() {
                            @Override
                            public void OnClick(View v, Dialog dialog) {
                                CustomUtils.Vibrate(mContext, 20);

                                dialog.dismiss();
                            }
                        })
                        .setBoxInputHint(input)
                        .setDecorView(getActivity().getWindow().getDecorView())
                        .build();

                customAlertDialogue.show();

                AnalyticsUtils.Click(mContext, "Button", "Contact Us");

                return true;
            }
        });

        itemMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Open url in in-app
                Intent intent = new Intent(getActivity(), AdActivity.class);
                // The three extras use the key constants AdActivity defines; the URL comes from
                // the remote config key ad_url and the developer id from string resources.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AdActivity.AD_URL, App.mInstance.mFirebaseRemoteConfig.getString("ad_url"));
                intent.putExtra(AdActivity.AD_DEVELOPER_ID, getString(R.string.developer_id));
                intent.putExtra(AdActivity.AD_TITLE, "More Apps from Acme Labs");
                startActivity(intent);

                AnalyticsUtils.Click(mContext, "Button", "More Apps");

                return true;
            }
        });

        // The title is built here from the app name plus a fixed suffix, and the about dialog
        // builds the same text separately, so both need changing together.
        findPreference("settings_version").setTitle(getString(R.string.app_name) + " v1.5.1-lite");
        itemVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomAlertDialogue customAlertDialogue = new CustomAlertDialogue.Builder(getActivity())
                        .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                        .setTitle(mContext.getString(R.string.app_name) + " v1.5.1-lite")
                        .setMessage("\u00A9 Copyright 2019-2020 Acme Labs LLC")
                        .setNegativeText("OK")
                        .setNegativeColor(R.color.positive)
                        .setNegativeTypeface(Typeface.DEFAULT_BOLD)
                        .setOnNegativeClicked(new CustomAlertDialogue.OnNegativeClicked() {
                            @Override
                            public void OnClick(View v, Dialog dialog) {
                                CustomUtils.Vibrate(mContext, 20);

                                dialog.dismiss();
                            }
                        })
                        .setDecorView(getActivity().getWindow().getDecorView())
                        .build();

                customAlertDialogue.show();

                AnalyticsUtils.Click(mContext, "Button", "About");

                // Unlike the other handlers this returns false, leaving the click unhandled so the
                // framework may still apply its default behaviour for the preference.
                return false;
            }
        });

        itemTerms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                myIntent.putExtra(Constants.TITLE, getText(R.string.settings_tos));
                // Terms, privacy and thanks follow one pattern: WebViewActivity gets a title from
                // string resources and a URL that RemoteConfigUtils resolves by key.
                myIntent.putExtra(Constants.URL, RemoteConfigUtils.getWebsite(Constants.WEB_TERMS));
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Terms");

                return true;
            }
        });

        itemPrivacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                myIntent.putExtra(Constants.TITLE, getText(R.string.settings_privacy));
                myIntent.putExtra(Constants.URL, RemoteConfigUtils.getWebsite(Constants.WEB_PRIVACY));
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Privacy");

                return true;
            }
        });

        itemThanks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                myIntent.putExtra(Constants.TITLE, getText(R.string.settings_thanks));
                myIntent.putExtra(Constants.URL, RemoteConfigUtils.getWebsite(Constants.WEB_THANKS));
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Thanks");

                return true;
            }
        });

        itemTutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent myIntent = new Intent(getActivity(), IntroActivity.class);
                myIntent.putExtra(Constants.SCREEN_TRANSITION, Constants.SCREEN_INTRO_DEMO);
                startActivity(myIntent);

                AnalyticsUtils.Click(mContext, "Button", "Tutorial");

                return true;
            }
        });

        // Customization is only offered on Android 8.0 and 8.1
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            // Removing the category from the root screen hides every preference inside it; the
            // other items keep their listeners.
            mPreferenceScreen.removePreference(mCustomizationGroup);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before BackupDatabase or RestoreDatabase, since showpDialog and hidepDialog
        // dereference pDialog. It runs for each activity, so the retained instance's dialog
        // belongs to the current one.
        initpDialog();
    }

    /**
     * Copies the database file into savePath as MessageDB_ plus an eight-digit yyyyMMdd stamp plus
     * .db, so a second backup on the same day overwrites the first.
     */
    public void BackupDatabase(final String savePath) {
        // The dialog is shown before the post, so the 100 ms delay lets it appear before the copy
        // occupies this looper's thread.
        showpDialog(getString(R.string.loading_backup_database));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Get backing up file
                    String backupFilePath = mContext.getDatabasePath("MessageDB").getPath();
                    File backupFile = new File(backupFilePath);

                    String backupDateStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    String backupFileName = "MessageDB_" + backupDateStamp + ".db";
                    String saveFilePath = savePath + "/" + backupFileName;
                    File saveFile = new File(saveFilePath);

                    // With no database file yet, nothing is copied and no toast is shown, but the
                    // dialog is still hidden at the end.
                    if (backupFile.exists()) {
                        // try-with-resources closes both channels, and with them their streams,
                        // even if the transfer throws; opening the output stream truncates any
                        // existing file first.
                        try (FileChannel src = new FileInputStream(backupFile).getChannel();
                             FileChannel dst = new FileOutputStream(saveFile).getChannel()) {
                            // Copies from position 0 of the destination up to src.size() bytes,
                            // the source length read at this moment.
                            dst.transferFrom(src, 0, src.size());
                        }

                        Toast.makeText(mContext, "Backup Successful", Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    // Failing to open either file and a failed transfer both end here; the catch
                    // does not return, so the dialog below is still hidden.
                    e.printStackTrace();
                    Toast.makeText(mContext, "Backup Failed", Toast.LENGTH_SHORT).show();
                }

                hidepDialog();
            }
        }, 100);
    }

    /**
     * Overwrites the app's MessageDB file with the file at restorePath, taken only when the name
     * after its last '/' contains MessageDB.
     */
    public void RestoreDatabase(final String restorePath) {
        showpDialog(getString(R.string.loading_restore_database));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Get file name
                String fileName = restorePath.substring(restorePath.lastIndexOf("/") + 1);
                // A substring match on the name: old_MessageDB.db passes just as a dated
                // MessageDB_ backup does.
                if (fileName.contains("MessageDB")) {
                    // Get saving file
                    String saveFilePath = mContext.getDatabasePath("MessageDB").getPath();
                    File saveFile = new File(saveFilePath);

                    // Get restore file
                    File restoreFile = new File(restorePath);

                    // The copy runs only when a database file already exists at the target;
                    // otherwise neither toast appears and the dialog is simply hidden.
                    if (saveFile.exists()) {

                        try (FileChannel src = new FileInputStream(restoreFile).getChannel();
                             FileChannel dst = new FileOutputStream(saveFile).getChannel()) {
                            // The destination was truncated on open, so after the copy it holds
                            // the source's bytes from position 0 on.
                            dst.transferFrom(src, 0, src.size());

                            Toast.makeText(mContext, "Backup Restored", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Restore Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else{
                    Toast.makeText(mContext, "Invalid Backup File", Toast.LENGTH_SHORT).show();
                }
                hidepDialog();
            }
        }, 100);
    }

    /**
     * Builds the dialog on getActivity() rather than mContext, since a dialog needs an activity
     * window; the loading text is only a default that showpDialog replaces.
     */
    protected void initpDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * Updates the message even when the dialog is already up and shows it only if hidden, so
     * repeated calls do not stack dialogs.
     */
    protected void showpDialog(String message) {
        pDialog.setMessage(message);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so both copy paths can call it on every
     * outcome.
     */
    protected void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
