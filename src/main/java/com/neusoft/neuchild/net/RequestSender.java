package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.neusoft.neuchild.data.BaseModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form requests to the server and parses the JSON answer into the given class. Requests are
 * tagged with their owner, so cancel() drops the owner's pending answers.
 */
public class RequestSender {

    private static RequestQueue requestQueue;
    private static final Gson gson = new Gson();

    protected final Context context;
    private final Object owner;

    public RequestSender(Context context, Object owner) {
        this.context = context.getApplicationContext();
        this.owner = owner;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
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
        callback.onStart();
        GsonRequest<T> request = new GsonRequest<>(method, toUrl(url), params, clazz, callback);
        request.setTag(owner);
        getRequestQueue(context).add(request);
    }

    public <T> void sendRequest(String url, Class<T> clazz, ResponseCallback2<T> callback) {
        sendRequest(Request.Method.GET, url, null, clazz, callback);
    }

    /**
     * Sends on the calling thread, which must not be the main thread; null on any failure.
     */
    public <T> T sendSync(String url, Map<String, String> params, Class<T> clazz) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringFormRequest request = new StringFormRequest(toUrl(url), params, future, future);
        future.setRequest(getRequestQueue(context).add(request));
        try {
            return gson.fromJson(future.get(), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public void cancel() {
        getRequestQueue(context).cancelAll(owner);
    }

    private static class StringFormRequest extends Request<String> {
        private final Map<String, String> params;
        private final Response.Listener<String> listener;

        StringFormRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params != null ? params : new HashMap<String, String>();
            this.listener = listener;
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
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
                    callback.onFinish();
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    callback.onFailure(code, String.valueOf(error.getMessage()));
                }
            });
            this.params = params != null ? params : new HashMap<String, String>();
            this.clazz = clazz;
            this.callback = callback;
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(T result) {
            callback.onFinish();
            // A model whose status code is not 200 is the server refusing the request.
            if (result instanceof BaseModel && ((BaseModel) result).getStatuscode() != 200) {
                callback.onFailure(((BaseModel) result).getStatuscode(), ((BaseModel) result).getError());
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
