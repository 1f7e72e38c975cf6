package com.solravex.common.ajax;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The library's Volley request queue; responses are delivered on the main thread.
 */
public class AjaxClient {
    private RequestQueue requestQueue;

    public AjaxClient(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }
}
