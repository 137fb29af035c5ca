/*
 * Keeps one Google Analytics tracker for the whole process. onCreate builds it from the
 * R.xml.analytics configuration with advertising-ID collection turned on. getTracker hands out
 * that same instance, and rebuilds it first if either field is still null. Analyzer reuses this
 * tracker whenever the Context it is given is this Application.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Application extends android.app.Application {

    @Nullable
    private GoogleAnalytics mAnalytics = null;
    @Nullable
    private Tracker mTracker = null;

    @Override
    public void onCreate() {
        super.onCreate();

        initializeTracker();
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public Tracker getTracker() {
        // After onCreate both fields are set, so this check matters only for calls that arrive
        // before onCreate has run; those calls get a fully set-up tracker instead of null.
        if (mAnalytics == null || mTracker == null) {
            initializeTracker();
        }

        return mTracker;
    }

    /**
     * Replaces both fields each time it runs: GoogleAnalytics.getInstance returns the process-wide
     * singleton, and newTracker builds a fresh tracker from the XML settings.
     */
    private void initializeTracker() {
        mAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
        mTracker = mAnalytics.newTracker(R.xml.analytics);
        mTracker.enableAdvertisingIdCollection(true);
    }
}
