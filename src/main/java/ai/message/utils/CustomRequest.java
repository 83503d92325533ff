/*
 * Volley request whose response body is decoded with the charset named in the response headers and
 * parsed as a single JSONObject, which is handed to the listener given at construction. Charset or
 * JSON failures become a ParseError, which Volley passes to the error listener instead. The
 * four-argument constructor fixes the method to GET; the five-argument one accepts any Volley
 * method.
 */
package ai.message.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public CustomRequest(String url, Map<String, String> params,
                  Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new empty map is created and stored on every call, so the request adds no headers of
        // its own and a map returned earlier is not updated.
        headers = new HashMap<>();
        return headers;
    }

    private Map<String, String> headers;

    @Override
    protected Map<String, String> getParams() {
        // Volley reads these to build a form-encoded body, which it sends only for methods that
        // carry a body, such as POST and PUT.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders lets Volley's cache follow the server's cache headers for this
            // result.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

}
