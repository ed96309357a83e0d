package com.bumptech.glide;

import android.util.Log;

/** Stand-in for an analytics service: logs each event with its value. */
public final class c_2 {
    public static void g(String event, String value) {
        Log.i("Analytics", event + ": " + value);
    }
}
