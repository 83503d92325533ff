/*
 * Runs the sign-up step of the intro. onCreateView wires the fields, onActivityCreated sizes and
 * animates them, and a tap on the submit button validates the form through verifySubmission before
 * sendSubmit posts it with Volley. A failed check marks its field with an error icon via setError.
 * Each failure seen while the fragment is attached shows the button's failure result and restores
 * the button one second later through resetButton. On a successful reply, navigation waits for the
 * button's result listener and, if the fragment is paused then, is parked in mPendingResult until
 * onResume replays it.
 */
package ai.message;

import ai.message.constants.Constants;
import ai.message.utils.AnalyticsUtils;
import ai.message.utils.CustomRequest;
import ai.message.utils.RemoteConfigUtils;
import ai.message.utils.TextUtils;
import ai.message.utils.Units;
import ai.message.utils.VolleySingleton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up screen of the intro. It collects first name, last name, email and gender and posts them
 * to the API's account.signUp endpoint. After a successful reply it opens IntroDemoFragment, or
 * MainActivity once the INTRO_WELCOME preference is true.
 */
public class IntroMainFragment extends Fragment {
    /**
     * Main attributes
     */
    final String mActivity = getClass().getSimpleName();
    /**
     * Application context taken in onCreate, used for toasts, preferences, drawables and the
     * startActivity call instead of the hosting activity.
     */
    Context mContext;
    /**
     * Set in onPause and cleared in onResume. onResultEnd returns early while this is true, so no
     * fragment transaction or activity start runs while the host is paused. The skipped navigation
     * is kept in mPendingResult and replayed on resume.
     */
    boolean paused = false;
    /**
     * Only one navigation can wait here; a later one overwrites it, and onResume sets it back to
     * null after calling it.
     */
    SubmitButton.OnResultEndListener mPendingResult;

    /**
     * Outer column whose width onActivityCreated caps at 400dp.
     */
    LinearLayout mLayout;

    TextView mTitle;
    TextView mSubTitle;
    TextView mEditError;
    TextInputEditText mEditFirstName;
    TextInputLayout mEditFirstNameLayout;
    TextInputEditText mEditLastName;
    TextInputLayout mEditLastNameLayout;
    TextInputEditText mEditEmail;
    TextInputLayout mEditEmailLayout;
    RadioGroup mRadioGroup;
    /**
     * Disabled on each tap and enabled again only by resetButton, so no second tap is handled
     * while a request is pending or after a successful sign-up.
     */
    SubmitButton mButton;
    /**
     * Terms text with two links, hidden just before navigating away after a successful sign-up.
     */
    TextView mTerms;

    /**
     * Fragment attributes
     */
    SharedPreferences sharedPref;

    public IntroMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as paused and mPendingResult across a
        // configuration change instead of building a new fragment.
        setRetainInstance(true);

        // getActivity is non-null in onCreate, and only its application context is kept.
        mContext = getActivity().getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_intro_main, container, false);

        mLayout = root.findViewById(R.id.intro_layout_linear);

        mTitle = root.findViewById(R.id.intro_title);
        mSubTitle = root.findViewById(R.id.intro_subtitle);
        mEditError = root.findViewById(R.id.intro_edittext_error);
        mEditFirstName = root.findViewById(R.id.intro_edit_firstname);
        mEditFirstNameLayout = root.findViewById(R.id.intro_textwidget_firstname);
        mEditLastName = root.findViewById(R.id.intro_edit_lastname);
        mEditLastNameLayout = root.findViewById(R.id.intro_textwidget_lastname);
        mEditEmail = root.findViewById(R.id.intro_edit_email);
        mEditEmailLayout = root.findViewById(R.id.intro_textwidget_email);
        mRadioGroup = root.findViewById(R.id.intro_radiogroup);
        mButton = root.findViewById(R.id.btn_next);
        mTerms = root.findViewById(R.id.intro_terms);

        // Set typeface
        Typeface tfMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/visbymedium.otf");
        mTitle.setTypeface(tfMedium);

        // Each watcher rechecks its field after every edit, so the error icon appears as soon as
        // the field is emptied and goes away once text is typed.
        mEditFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty(mEditFirstName, s.toString());
            }
        });
        // Stored names are applied after the watcher is attached, so setText also runs checkEmpty.
        // A stored empty string would show the error icon at once. The email field is not
        // prefilled.
        if (sharedPref.getString("firstname", null) != null) {
            mEditFirstName.setText(sharedPref.getString("firstname", null));
        }

        mEditLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty(mEditLastName, s.toString());
            }
        });
        if (sharedPref.getString("lastname", null) != null) {
            mEditLastName.setText(sharedPref.getString("lastname", null));
        }

        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty(mEditEmail, s.toString());
            }
        });

        // Every branch that fails shows the failure result and leaves re-enabling to resetButton;
        // on success the button stays disabled while the screen navigates away.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton.setEnabled(false);
                if (verifySubmission()) {
                    // Without a connection no request is made, and the same failure and reset
                    // sequence as for a validation error runs.
                    if (App.getInstance().isConnected()) {
                        sendSubmit();
                    } else {
                        Toast.makeText(mContext, "Network Connection", Toast.LENGTH_SHORT).show();
                        mButton.doResult(false);
                        resetButton();
                    }
                } else {
                    mButton.doResult(false);
                    resetButton();
                }
            }
        });

        // LinkMovementMethod makes the anchor spans in the terms text open their targets on tap;
        // without it the links would be drawn but would not respond.
        mTerms.setClickable(true);
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // &quot; is an HTML entity, decoded to a plain quote by fromHtml. Both link targets come
        // from remote config at the time the view is built.
        String text = "Tap &quot;Continue&quot; to accept the <a href=\""
                + RemoteConfigUtils.getWebsite(Constants.WEB_TERMS) + "\">Terms of Service</a> and <a href=\""
                + RemoteConfigUtils.getWebsite(Constants.WEB_PRIVACY) + "\">Privacy Policy</a>.";
        mTerms.setText(TextUtils.fromHtml(text));

        return root;
    }

    /**
     * Sizes the form from the display width and starts the staggered entrance animations. The
     * analytics event at the end is sent on each call.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // define screen X
        int mScreenWidth = metrics.widthPixels;

        // The outer layout takes the full display width up to 400dp. For example, on a 1080-pixel
        // display where dpToPx(mContext, 400) gives 1050, the width becomes 1050, while a
        // 720-pixel display keeps 720.
        int lWidth = mScreenWidth;
        if (mScreenWidth > Units.dpToPx(mContext, 400)) {
            lWidth = Units.dpToPx(mContext, 400);
        }
        mLayout.getLayoutParams().width = lWidth;

        // The subtitle gets 80% of the display width, capped at 300dp: 1080 / 1.25 = 864 pixels,
        // reduced to the 300dp value when that is smaller.
        int stWidth = (int)(mScreenWidth / 1.25);
        if (stWidth > Units.dpToPx(mContext, 300)) {
            stWidth = Units.dpToPx(mContext, 300);
        }
        mSubTitle.getLayoutParams().width = stWidth;

        // The email field, gender group and terms get two thirds of the display width with no cap,
        // and each name field half of that: 1080 pixels gives 720 and 360. These use the full
        // display width, not the capped layout width.
        int fmWidth = (int)(mScreenWidth / 1.5);
        int fnWidth = fmWidth / 2;
        mEditFirstName.getLayoutParams().width = fnWidth;
        mEditLastName.getLayoutParams().width = fnWidth;
        mEditEmail.getLayoutParams().width = fmWidth;
        mRadioGroup.getLayoutParams().width = fmWidth;
        mTerms.getLayoutParams().width = fmWidth;

        // animate title
        mTitle.setTranslationY(Units.dpToPx(mContext, 20));
        // The title starts 20dp below its place and slides up by the same amount, ending where the
        // layout put it. The delays stagger the entrance: title at 300 ms, subtitle and names at
        // 1250 ms, email at 1500 ms, gender at 1750 ms, button at 2000 ms and terms at 3000 ms.
        mTitle.animate().translationYBy(-Units.dpToPx(mContext, 20))
                .setDuration(1000).setStartDelay(300);
        // animate subtitle
        mSubTitle.setAlpha(0);
        mSubTitle.animate().alpha(1)
                .setDuration(1000).setStartDelay(1250);

        // animate edit fields
        mEditFirstNameLayout.setAlpha(0);
        mEditFirstNameLayout.animate().alpha(1)
                .setDuration(1000).setStartDelay(1250);
        mEditLastNameLayout.setAlpha(0);
        mEditLastNameLayout.animate().alpha(1)
                .setDuration(1000).setStartDelay(1250);
        mEditEmailLayout.setAlpha(0);
        mEditEmailLayout.animate().alpha(1)
                .setDuration(1000).setStartDelay(1500);
        mRadioGroup.setAlpha(0);
        mRadioGroup.animate().alpha(1)
                .setDuration(1000).setStartDelay(1750);
        // animate button
        Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_bounce);
        // The button uses a view Animation, so its start offset plays the part that setStartDelay
        // plays for the property animators.
        anim2.setStartOffset(2000);
        mButton.startAnimation(anim2);
        // animate terms and conditions
        mTerms.setAlpha(0);
        mTerms.setTranslationY(Units.dpToPx(mContext, 20));
        // Terms fade in while rising 20dp, last of all.
        mTerms.animate().alpha(1).translationYBy(-Units.dpToPx(mContext, 20))
                .setDuration(1000).setStartDelay(3000);

        AnalyticsUtils.Click(mContext,"Intro","Start");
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

    /**
     * The pending navigation runs only after paused is cleared, so its onResultEnd passes the
     * paused check and performs the navigation.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (mPendingResult != null) {
            mPendingResult.onResultEnd();
            mPendingResult = null;
        }

        if (!isAdded()) {
            getActivity();
        }
    }

    /**
     * Works on the raw input length without trimming, so a field holding only spaces gets no icon
     * here, while verifySubmission trims the names and rejects it. Returns true for non-empty
     * input.
     */
    public Boolean checkEmpty(TextInputEditText widget, String input) {
        if (input.length() == 0) {
            setError(widget, true);
            return false;
        } else {
            setError(widget, false);
            return true;
        }
    }

    /**
     * Clears all icons and the error text, then runs each check in order, adding one message per
     * failed check. The gender check adds a message but no icon, since it has no text field.
     * Returns true only when no message was collected.
     */
    public Boolean verifySubmission() {
        setError(mEditFirstName, false);
        setError(mEditLastName, false);
        setError(mEditEmail, false);
        mEditError.setVisibility(View.GONE);

        List<String> errors = new ArrayList<>();
        StringBuilder errorMsg = new StringBuilder();

        if (android.text.TextUtils.isEmpty(mEditFirstName.getText().toString().trim())) {
            setError(mEditFirstName, true);
            errors.add("*First Name cannot be empty.");
        }
        if (android.text.TextUtils.isEmpty(mEditLastName.getText().toString().trim())) {
            setError(mEditLastName, true);
            errors.add("*Last Name cannot be empty.");
        }
        // The email is checked untrimmed, and the format check still runs on an empty email, so
        // both checks may add a message.
        if (android.text.TextUtils.isEmpty(mEditEmail.getText().toString())) {
            setError(mEditEmail, true);
            errors.add("*Email cannot be empty.");
        }
        if(!TextUtils.isValidEmail(mEditEmail.getText().toString())) {
            setError(mEditEmail, true);
            errors.add("*Invalid email.");
        }
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            errors.add("*Please select your gender.");
        }

        // Messages are joined with newlines and no trailing one. For two errors the text is the
        // first message, a newline, then the second. With none the text stays empty and the method
        // returns true.
        if (errors.size() == 1) {
            errorMsg.append(errors.get(0));
        } else if (errors.size() > 0) {
            for (int i = 0; i < errors.size(); i++) {
                if (i == errors.size() - 1) {
                    errorMsg.append(errors.get(i));
                } else {
                    errorMsg.append(errors.get(i));
                    errorMsg.append("\n");
                }
            }
        }

        String error = errorMsg.toString();

        if (!error.equals("")) {
            mEditError.setText(errorMsg.toString());
            mEditError.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * setCompoundDrawables draws a drawable using its own bounds, so they are set first to a
     * square 14sp on a side, keeping the icon in scale with the text. Passing false removes any
     * end drawable.
     */
    public void setError(TextInputEditText editText, boolean state) {
        if (state) {
            Drawable drawable = mContext.getDrawable(R.drawable.icon_error);
            int dPx = (int) Units.spToPx(mContext, 14);
            drawable.setBounds(0, 0, dPx, dPx);
            editText.setCompoundDrawables(null, null, drawable, null);
        } else {
            editText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, here the main thread, since both the
     * click handler and Volley callbacks run there. One second later it enables and resets the
     * button. The isAdded check covers the fragment being detached during that second.
     */
    public void resetButton() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded() && getActivity() != null) {
                    mButton.setEnabled(true);
                    mButton.reset();
                } else {
                    Log.d(mActivity, "Fragment Not Added to Activity");
                }
            }
        }, 1000);
    }

    public void sendSubmit() {
        // The fields are read here on the main thread, since Volley builds the body on its own
        // thread. Email is sent as typed, while the names are trimmed. verifySubmission has
        // already required a checked button, and its visible label is sent as "sex".
        RadioButton radioButton = getView().findViewById(mRadioGroup.getCheckedRadioButtonId());
        final String email = mEditEmail.getText().toString();
        final String firstname = mEditFirstName.getText().toString().trim();
        final String lastname = mEditLastName.getText().toString().trim();
        final String sex = radioButton.getText().toString();
        // Volley delivers both listeners on the main thread. Each listener checks first that the
        // fragment is still attached before it touches any view.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                RemoteConfigUtils.getEndpoint(Constants.METHOD_ACCOUNT_SIGNUP),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(mActivity, "JSON response received");
                        if (isAdded() && getActivity() != null) {
                            // authorize decides success from the response. On success the
                            // navigation is not done here but in the listener registered right
                            // after doResult(true).
                            if (App.getInstance().authorize(response)) {
                                mButton.doResult(true);
                                mButton.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
                                    @Override
                                    public void onResultEnd() {
                                        if (paused) {
                                            mPendingResult = this;
                                            return;
                                        }
                                        mTerms.setVisibility(View.GONE);
                                        // Show the demo fragment, or go to the main screen if the intro was already seen
                                        if (!sharedPref.getBoolean(Constants.INTRO_WELCOME, false)) {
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
                                            // The slide-up pair animates this replacement, and the
                                            // slide-down pair plays when the back stack pops it.
                                            // The tag "currentFragment" lets the shown fragment be
                                            // found by tag.
                                            transaction.replace(R.id.fragment_container, newFragment, "currentFragment");
                                            transaction.addToBackStack(null);

                                            // Commit the transaction
                                            transaction.commit();
                                        } else {
                                            // Runs when INTRO_WELCOME is already true: the current
                                            // activity is finished and MainActivity is started.
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from the application context,
                                            // not from an activity.
                                            Intent main = new Intent(mContext, MainActivity.class);
                                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(main);
                                        }
                                        AnalyticsUtils.Click(mContext,"Intro","Main");
                                    }
                                });
                            } else {
                                // After authorize fails, the App error code separates an email
                                // that is already registered (301) from any other rejection. Both
                                // paths restore the button.
                                if (App.getInstance().getErrorCode() == 301) {
                                    Toast.makeText(mContext, "Email already registered", Toast.LENGTH_SHORT).show();
                                    mButton.doResult(false);
                                    resetButton();
                                } else {
                                    Log.e("Profile", "Could not parse malformed JSON: \"" + response.toString() + "\"");
                                    Toast.makeText(mContext, "Invalid info", Toast.LENGTH_SHORT).show();
                                    mButton.doResult(false);
                                    resetButton();
                                }
                            }
                        } else {
                            Log.d(mActivity, "Fragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                Log.e("Error", String.valueOf(error));
                // A timeout after the ten seconds set below also ends here, since no retry is
                // allowed.
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(mContext, "Connection error", Toast.LENGTH_SHORT).show();
                    mButton.doResult(false);
                    resetButton();
                } else {
                    Log.d(mActivity, "Fragment Not Added to Activity");
                }
            }
        }) {
            /**
             * Passing the sign-up parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Form values come from the final locals captured before the request was built.
                // The FCM token, however, is read from App at the moment getParams runs.
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("email", email);
                params.put("firstname", firstname);
                params.put("lastname", lastname);
                params.put("sex", sex);
                params.put("fcm_regId", App.getInstance().getFcmToken());

                return params;
            }
        };

        // Ten-second timeout, zero retries and a backoff multiplier of 1, so the sign-up POST is
        // sent at most once and a silent server leads to the connection error after about ten
        // seconds.
        int timeoutMs = 10000;
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));

        // Adding request to volley request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonReq);
    }
}
