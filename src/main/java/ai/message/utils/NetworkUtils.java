/*
 * Turns a Volley error into a short toast and returns the message shown or fallback text;
 * trimMessage pulls one string field out of a JSON body.
 */
package ai.message.utils;

import ai.message.R;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    /**
     * With a response body, the bytes are decoded with the platform default charset and the
     * "error" field is shown; if that field is empty or absent, the generic toast appears but the
     * empty string is still returned.
     */
    public static String showResponseErrorToastMessage(Context context, VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String errorMessage = new String(error.networkResponse.data);
            errorMessage = trimMessage(errorMessage, "error");
            if (errorMessage != null && !errorMessage.equals("")) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.toast_error_unknown), Toast.LENGTH_SHORT).show();
            }
            return errorMessage;
        } else {
            Toast.makeText(context, context.getString(R.string.toast_error_unknown), Toast.LENGTH_SHORT).show();
            return "Something went wrong, please try again later.";
        }
    }

    public static String trimMessage(String json, String key) {
        String trimmedString = "";

        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when the key is missing, so both malformed JSON and a missing key
            // end in the empty string.
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return trimmedString;
    }
}
