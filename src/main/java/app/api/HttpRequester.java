/*
 * Sends Volley requests and reports their results to one ResponseListener, using a base link and a
 * header pair read from the app database. request is the entry point: it sets the timeout,
 * decrypts the header pair, resolves the URL into the url field and hands off by HTTP method to
 * one of three private senders. Each sender adds the same extra headers, allows one retry,
 * dismisses the optional progress dialog and notifies the listener. The header fields are shared
 * instance state that getHeaders reads when Volley asks for them, so a later request on the same
 * instance can change what a queued one sends.
 */
package app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import app.util.CipherUtil;
import app.db.AppDatabaseHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {
    Context context;
    ResponseListener listener;
    /**
     * Per-request timeout in milliseconds; request overwrites it when given a timeout, and that
     * value then sticks for later calls on this instance that pass null.
     */
    int timeoutMs = 15000;
    /**
     * Decrypted header name and value, set on each request call and read by every sender's
     * getHeaders.
     */
    String headerKey;
    String headerValue;
    String url;
    AppDatabaseHelper dbHelper;
    /**
     * Cached base link from the database; stays null until a stored link is found, so resolveUrl
     * queries again on each call until then.
     */
    String link = null;
    /**
     * Receives each outcome as a string: successful bodies and JSON bodies of server errors go to
     * onSuccess, every other error to onError.
     */
    public interface ResponseListener {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    /**
     * Package-private, so instances are built inside app.api; request takes its own context for
     * the queue and database.
     */
    HttpRequester(ResponseListener listener, Context context) {
        this.listener = listener;
        this.context = context;

    }

    /**
     * Sends params as a URL query string; every key and value is cast to String, so another type
     * throws ClassCastException before anything is queued.
     */
    private void sendGetRequest(final int method, final String url, Map params, final ProgressDialog progressDialog, RequestQueue queue) {
        // Build the URL with query parameters
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Object o : params.entrySet()) {
            Map.Entry param = (Map.Entry) o;
            builder.appendQueryParameter((String) param.getKey(), (String) param.getValue());
        }
        // Uri.Builder percent-encodes each name and value, e.g. params {q: "a b"} on "base/items"
        // gives "base/items?q=a%20b".
        String fullUrl = builder.build().toString();

        // Create a new request with the built URL
        Request request = new StringRequest(method, fullUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the listener runs, and only if still showing, so a
                        // dialog already closed elsewhere is left alone; a null dialog is allowed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // With no listener the response is dropped after the dialog is handled.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only a ServerError that carries a response is inspected further. If its body is
                // valid JSON, it is delivered through onSuccess instead of onError.
                NetworkResponse response = error.networkResponse;
                // A TimeoutError arrives after the retry allowed below is used up and goes
                // straight to onError.
                if (error instanceof TimeoutError) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                } else if (error instanceof ServerError && response != null) {
                    try {
                        // In Volley, ClientError for 4xx responses is a subclass of ServerError,
                        // so both 4xx and 5xx bodies reach this branch. parseCharset takes the
                        // charset from Content-Type and falls back to ISO-8859-1 when none is
                        // given; an unknown charset name throws UnsupportedEncodingException.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        // Only a JSON object parses; an array or plain text throws JSONException
                        // and falls to onError. toString passes it on in compact form without the
                        // original whitespace.
                        JSONObject obj = new JSONObject(res);

                        if (listener != null) {
                            listener.onSuccess(obj.toString());
                        }
                    } catch (JSONException | UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        // Handle error
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put(headerKey, headerValue);
                headers.put("Authorization", "BearerTOKEN");
                headers.put("Build-Type", "release");

                return headers;
            }
        };

        // Set retry policy and add the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        // The policy set above allows one retry; with multiplier 1.0, Volley grows the timeout by
        // its own size, so 15000 ms becomes 30000 ms for the retry.
        queue.add(request);
    }

    /**
     * Sends a prepared JSON object as the body; used for POST.
     */
    private void sendJsonRequest(int method, final String url, JSONObject jsonObject, final ProgressDialog progressDialog, RequestQueue queue) {
        // JsonObjectRequest parses a 2xx body as a JSON object; a body that isn't one comes back
        // as a ParseError through the error listener and reaches onError.
        Request request = new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (listener != null) {
                    listener.onSuccess(response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                NetworkResponse response = error.networkResponse;
                // Same outcome rules as the GET sender: timeout to onError, a ServerError with a
                // JSON body to onSuccess, all else to onError.
                if (error instanceof TimeoutError) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                } else if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        JSONObject obj = new JSONObject(res);

                        if (listener != null) {
                            listener.onSuccess(obj.toString());
                        }
                    } catch (JSONException | UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                } else {
                    // Handle error
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                // The JSON senders also declare a UTF-8 JSON Content-Type here, next to the shared
                // headers.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put(headerKey, headerValue);
                headers.put("Authorization", "BearerTOKEN");
                headers.put("Build-Type", "release");

                return headers;
            }
        };

        // Set retry policy and add the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        queue.add(request);
    }

    /**
     * Builds the JSON body one entry at a time, so an entry JSONObject refuses is logged and
     * skipped while the others are still sent; used for PUT and DELETE.
     */
    private void sendJsonPost(int method, final String url, Map params, final ProgressDialog progressDialog, RequestQueue queue) {
        JSONObject jsonObject = new JSONObject();
        for (Object o : params.entrySet()) {
            Map.Entry param = (Map.Entry) o;
            try {
                // JSONObject.put throws JSONException for a null key or a NaN or infinite number;
                // a non-String key instead fails the cast, which is not caught here.
                jsonObject.put((String) param.getKey(), param.getValue());
            } catch (JSONException e) {
                Log.e("TAG", "An error occurred", e);
            }
        }

        // Apart from how the body is built, the request, retry and outcome handling match
        // sendJsonRequest.
        Request request = new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (listener != null) {
                    listener.onSuccess(response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                NetworkResponse response = error.networkResponse;
                if (error instanceof TimeoutError) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                } else if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        JSONObject obj = new JSONObject(res);

                        if (listener != null) {
                            listener.onSuccess(obj.toString());
                        }
                    } catch (JSONException | UnsupportedEncodingException e1) {
                        Log.e("TAG", "An error occurred", e1);
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put(headerKey, headerValue);
                headers.put("Authorization", "BearerTOKEN");
                headers.put("Build-Type", "release");
                return headers;
            }
        };

        // Set retry policy and add the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));
        queue.add(request);
    }

    /**
     * Sets url from the base link plus endpoint, reading the link from the database only while
     * link is still null.
     */
    private void resolveUrl(String endpoint){
        if (link == null){
            if (dbHelper.getEndpoint().get("link") == null){
                link = null;
                // Without a stored base link the endpoint goes out as it is, and the request fails
                // through the error listener.
                url = endpoint;
            }else{
                link = (String) dbHelper.getEndpoint().get("link");
                // Plain concatenation with no separator added, e.g. link "base/" and endpoint
                // "items" give "base/items", while link "base" gives "baseitems".
                url = link + endpoint;
            }
        }else{
            // Later calls reuse the cached link, so a link changed in the database afterwards is
            // not picked up by this instance.
            url = link + endpoint;
        }
    }

    /**
     * timeout is a whole number of seconds as text or null; replace, when not null, makes endPoint
     * the full URL; params supplies the body or query values.
     */
    public void request(Context context, int method, String endPoint, Map params, final ProgressDialog progressDialog, String timeout, String replace) {
        if (timeout != null){
            // Appending three zeros turns seconds into milliseconds, e.g. "20" becomes "20000";
            // text such as "1.5" throws NumberFormatException.
            timeoutMs = Integer.parseInt(timeout+"000");
        }
        RequestQueue queue = Queues.getQueue(context);
        // A new helper on each call, stored in dbHelper before resolveUrl reads it.
        dbHelper = new AppDatabaseHelper(context);
        // The stored uri_sec value holds two encrypted parts joined by -@@@-: the first decrypts
        // to the header name, the second to its value. A value without the separator throws
        // ArrayIndexOutOfBoundsException at index 1.
        headerKey = CipherUtil.decrypt(((String) dbHelper.getEndpoint().get("uri_sec")).split("-@@@-")[0]);
        headerValue = CipherUtil.decrypt(((String) dbHelper.getEndpoint().get("uri_sec")).split("-@@@-")[1]);
        if(replace == null){
            // Only this path consults or caches the stored link.
            resolveUrl(endPoint);
        }else{
            url = endPoint;
        }
        // Sets a permit-all StrictMode thread policy for the calling thread, which stays in force
        // after this method returns.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // POST sends params as a JSON body, GET as a query string, and PUT or DELETE as a JSON
        // body built per entry. Any other method sends nothing and the listener is never called.
        if (method == Request.Method.POST) {
            // JSONObject's map constructor builds the body from the whole map at once, unlike the
            // per-entry loop used for PUT and DELETE.
            JSONObject jsonObject = new JSONObject(params);
            sendJsonRequest(method, url, jsonObject, progressDialog, queue);
        } else if (method == Request.Method.GET) {
            sendGetRequest(method, url, params, progressDialog, queue);
        } else if (method == Request.Method.PUT || method == Request.Method.DELETE) {
            sendJsonPost(method, url, params, progressDialog, queue);
        }

    }

}
