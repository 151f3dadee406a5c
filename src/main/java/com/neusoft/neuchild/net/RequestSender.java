/*
 * Wraps one process-wide Volley RequestQueue, built on first use with a disk cache under the app's
 * cache directory, and one shared Gson. sendRequest calls the callback's onStart, builds a
 * GsonRequest tagged with the owner and queues it. Volley parses the body on a worker thread, then
 * delivers onFinish followed by onSuccess or onFailure. sendSync is a separate blocking path over
 * HttpURLConnection that returns the parsed object directly. The owner tag is what cancel()
 * matches.
 */
package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.neusoft.neuchild.data.BaseModel;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form requests to the server and parses the JSON answer into the given class. Requests are
 * tagged with their owner, so cancel() drops the owner's pending answers.
 */
public class RequestSender {

    /**
     * Shared by every instance and by NetConstants.RequestPool. It is reached only through the
     * synchronized getRequestQueue.
     */
    private static RequestQueue requestQueue;
    private static final Gson gson = new Gson();

    protected final Context context;
    private final Object owner;

    public RequestSender(Context context, Object owner) {
        // Only the application context is kept, because it is what gets passed to getRequestQueue
        // for the process-wide queue.
        this.context = context.getApplicationContext();
        this.owner = owner;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built on the first call only, so later calls ignore their context. Volley's default
            // delivery posts answers to the main thread.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // start() launches the cache and network dispatcher threads. Requests added before the
            // queue is started would not run.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * A path without a scheme is joined to the base URL.
     */
    public static String toUrl(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        return ApiUrls2.getBaseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Method 0 is GET, 1 is POST (Volley's Request.Method); params go into the form body.
     */
    public <T> void sendRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                                ResponseCallback2<T> callback) {
        // onStart runs on the caller's thread before queuing, so a loading dialog appears at once.
        // It is matched by onFinish when an answer or error is delivered.
        callback.onStart();
        GsonRequest<T> request = new GsonRequest<>(method, toUrl(url), params, clazz, callback);
        // The owner tag lets cancel() remove this request together with the owner's other
        // requests.
        request.setTag(owner);
        getRequestQueue(context).add(request);
    }

    public <T> void sendRequest(String url, Class<T> clazz, ResponseCallback2<T> callback) {
        sendRequest(Request.Method.GET, url, null, clazz, callback);
    }

    /**
     * Posts the form on the calling thread, which must not be the main thread; null on any
     * failure. It does not go through the queue, whose answers arrive on the main thread.
     */
    public <T> T sendSync(String url, Map<String, String> params, Class<T> clazz) {
        HttpURLConnection connection = null;
        try {
            // Builds key=value pairs joined by '&', each URL-encoded as UTF-8; for {age: 3} the
            // body is "age=3". A null value is sent as the text "null".
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(toUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // With setDoOutput(true), HttpURLConnection sends a POST, even when params is null and
            // the body is empty.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for status 400 and above, which ends in the catch and returns
            // null.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(in, clazz);
            }
        } catch (Exception e) {
            // A bad URL, a timeout, an I/O failure or malformed JSON all return null, so callers
            // check for null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Volley delivers nothing for a cancelled request, so after this none of the callback methods
     * runs for the owner's pending requests.
     */
    public void cancel() {
        getRequestQueue(context).cancelAll(owner);
    }

    private static class GsonRequest<T> extends Request<T> {
        private final Map<String, String> params;
        private final Class<T> clazz;
        private final ResponseCallback2<T> callback;

        GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                    final ResponseCallback2<T> callback) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // onFinish comes first, so the loading dialog is gone before onFailure runs.
                    // The code is the HTTP status, or -1 when no response arrived, as after a
                    // timeout.
                    callback.onFinish();
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    callback.onFailure(code, String.valueOf(error.getMessage()));
                }
            });
            // A null params becomes an empty map, so getParams always returns a map.
            this.params = params != null ? params : new HashMap<String, String>();
            this.clazz = clazz;
            this.callback = callback;
            // Uses a 10 s timeout, zero retries and a backoff multiplier of 1, so Volley sends
            // each request once.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on a network dispatcher thread and decodes the body as UTF-8, whatever
                // charset the headers name.
                String json = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                // A Gson parse error becomes a VolleyError with no networkResponse, so the error
                // listener reports it with code -1.
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(T result) {
            // Runs on the main thread.
            callback.onFinish();
            // A model whose status code is not 200 is the server refusing the request.
            if (result instanceof BaseModel && ((BaseModel) result).getStatuscode() != 200) {
                // For example, a model with statuscode 401 and error "x" reaches onFailure(401,
                // "x"). A result that is not a BaseModel, such as a Book[], always goes to
                // onSuccess.
                callback.onFailure(((BaseModel) result).getStatuscode(), ((BaseModel) result).getError());
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
