package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: every hit it is sent is written to android.util.Log under
 * the tag "Tracker", with the screen name set on it, so a run can read what was reported.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * This flag is ignored here, unlike the real tracker.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + mScreenName + " " + hit);
    }
}
