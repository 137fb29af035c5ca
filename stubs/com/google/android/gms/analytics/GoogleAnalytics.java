package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which no registry here serves: it hands out trackers that
 * write their hits to the device log instead of sending them.
 */
public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Unlike the real singleton, this gives a new object on every call.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
