// Stand-in for the AndBase HTTP helper (com.ab.http, not served): posts through Volley and answers on the main thread.
package com.ab.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

public class AbHttpUtil {

    private int mTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

    /**
     * The context argument is ignored and every call returns a new helper, so a timeout set on one
     * helper is not seen by the next; AndBase's getInstance keeps one shared instance.
     */
    public static AbHttpUtil getInstance(Context context) {
        return new AbHttpUtil();
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void post(String url, final AbStringHttpResponseListener listener) {
        final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
        final int[] status = {0};
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                queue.stop();
                listener.onSuccess(status[0], content);
                listener.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                NetworkResponse response = error.networkResponse;
                listener.onFailure(response == null ? 0 : response.statusCode,
                        response == null ? String.valueOf(error) : new String(response.data), error);
                listener.onFinish();
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(mTimeout, 0, 1f));
        listener.onStart();
        queue.start();
        queue.add(request);
    }
}
