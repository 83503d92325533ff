package ai.message;

import ai.message.constants.Constants;
import ai.message.database.FirestoreRepository;
import ai.message.utils.CustomRequest;
import ai.message.utils.RemoteConfigUtils;
import ai.message.utils.VolleySingleton;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The application: Remote Config with the app's defaults, the Firestore repository of this
 * install's user, and the account kept in the default preferences.
 */
public class App extends Application {

    private final String TAG = getClass().getSimpleName();

    public static App mInstance;

    public FirestoreRepository mFirestoreRepository;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    SharedPreferences sharedPref;

    /**
     * error_code of the last refused sign-up reply, e.g. 301 for an email already registered.
     */
    int mErrorCode;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The per-install user id is made once and kept, so every start opens the same user.
        String userId = sharedPref.getString("USER_ID_KEY", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sharedPref.edit().putString("USER_ID_KEY", userId).apply();
        }
        mFirestoreRepository = new FirestoreRepository(this, userId);
    }

    public static App getInstance() {
        return mInstance;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    /**
     * The picture SaveImageService stored, "" when none.
     */
    public String GetUserImage() {
        return sharedPref.getString(Constants.USER_IMAGE, "");
    }

    public String getFcmToken() {
        return sharedPref.getString("FCM_TOKEN", "");
    }

    /**
     * Keeps the token, and sends it to the API when an account is stored.
     */
    public void setServerFcmToken(final String token) {
        sharedPref.edit().putString("FCM_TOKEN", token).apply();
        if (!hasAccount()) {
            return;
        }
        CustomRequest request = new CustomRequest(Request.Method.POST,
                RemoteConfigUtils.getEndpoint(Constants.METHOD_SET_FCM_TOKEN), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", Constants.CLIENT_ID);
                params.put("accountId", String.valueOf(sharedPref.getLong("ACCOUNT_ID", Constants.ACCOUNT_NOLOGIN)));
                params.put("fcm_regId", token);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads a sign-up reply. Without an error the account is stored (its id, and the names the
     * sign-up form fills in again) and true returned; otherwise its error_code is kept.
     */
    public boolean authorize(JSONObject response) {
        mErrorCode = response.optInt("error_code");
        JSONObject account = response.optJSONObject("account");
        if (response.optBoolean("error", true) || account == null) {
            return false;
        }
        sharedPref.edit()
                .putLong("ACCOUNT_ID", account.optLong("id"))
                .putString("firstname", account.optString("firstname"))
                .putString("lastname", account.optString("lastname"))
                .apply();
        return true;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasAccount() {
        return sharedPref.getLong("ACCOUNT_ID", Constants.ACCOUNT_NOLOGIN) != Constants.ACCOUNT_NOLOGIN;
    }

    /**
     * Tells the main screen to reload from the newest message. The event is sticky, so a
     * MainActivity opened later still receives it.
     */
    public void RefreshMain() {
        EventBus.getDefault().postSticky(Constants.REFRESH_MAIN);
    }
}
