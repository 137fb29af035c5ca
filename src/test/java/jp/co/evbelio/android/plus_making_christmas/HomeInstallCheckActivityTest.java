/*
 * Drives the launcher activity through its two outcomes. With a MAIN/LAUNCHER activity registered
 * for the home package, it starts that activity. With none, it opens the store's web page, passing
 * this app's package as referrer. In both cases it finishes right away.
 */
package jp.co.evbelio.android.plus_making_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeInstallCheckActivityTest {

    /**
     * Package of the home app that both tests expect the activity to look up.
     */
    private static final String HOME = "jp.co.evbelio.android.plushome";

    @Test
    public void installedHomeAppIsLaunched() throws Exception {
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getLaunchIntentForPackage only finds an activity that answers the MAIN action in the
        // LAUNCHER category, so the filter below is needed as well as the registration.
        shadowOf(pm).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(home, filter);

        Activity activity = Robolectric.buildActivity(HomeInstallCheckActivity.class).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(home, started.getComponent());
        assertTrue(activity.isFinishing());
        // The tracked screen name is expected to begin with this app's package followed by a
        // space.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith(
                "screen=jp.co.evbelio.android.plus_making_christmas "));
    }

    @Test
    public void missingHomeAppOpensStoreWebPage() {
        // No home activity is registered here, so no launch intent exists and the activity falls
        // back to the store.
        Activity activity = Robolectric.buildActivity(HomeInstallCheckActivity.class).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no store app able to resolve the market intent, the web URL is used, carrying the
        // home package as id and this app's package as referrer.
        assertEquals("https://play.google.com/store/apps/details?id=" + HOME
                        + "&referrer=jp.co.evbelio.android.plus_making_christmas",
                started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
