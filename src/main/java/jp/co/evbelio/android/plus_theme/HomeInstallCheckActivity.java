package jp.co.evbelio.android.plus_theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.evbelio.android.plushome.lib.v3.util.Analyzer;
import jp.co.evbelio.android.plushome.lib.v3.util.Starter;

/**
 * Launcher entry of a theme: opens the home app that the theme is for, or its store page when it
 * is not installed, and finishes without showing anything.
 */
public class HomeInstallCheckActivity extends Activity {

    /**
     * Matches the screen name the tests expect: the application ID, a space, then "home install
     * check".
     */
    private static final String SCREEN_NAME = BuildConfig.APPLICATION_ID + " home install check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analyzer.track(getApplication(), SCREEN_NAME);

        final String homePackageName = getString(R.string.home_package_name);
        // Null when the home app is not installed or has no launcher activity; the store page is
        // opened instead.
        final Intent launch = getPackageManager().getLaunchIntentForPackage(homePackageName);
        if (launch != null) {
            Starter.start(this, launch);
        } else {
            // The theme's own package name goes to the store as the referrer.
            Starter.startMarket(this, homePackageName, getPackageName());
        }

        // Finishing in onCreate means this activity never shows a screen of its own.
        finish();
    }
}
