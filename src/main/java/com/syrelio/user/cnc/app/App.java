/*
 * Keeps the running Application in a static field set in onCreate, and builds one Volley queue
 * lazily on first use; every request passed to addToRequestQueue is tagged with the class name, so
 * the whole group shares one tag.
 */
package com.syrelio.user.cnc.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * La aplicación: guarda su instancia y una sola cola de Volley para todas las peticiones.
 */
public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
