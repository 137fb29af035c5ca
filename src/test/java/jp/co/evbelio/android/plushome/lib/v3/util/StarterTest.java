/*
 * Checks Starter's launch helpers through the activity starts Robolectric records. Covered are the
 * store app or web page choice, flag handling, failed launches, settings-screen intents and
 * parsing of intent URIs.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void marketOpensStoreAppWhenOneResolvesElseWebPage() {
        // No store activity resolves yet, so the web URL is opened. A null referrer becomes an
        // empty referrer parameter.
        assertTrue(Starter.startMarket(mApp, "a.b", null));
        assertEquals("https://play.google.com/store/apps/details?id=a.b&referrer=",
                shadowOf(mApp).getNextStartedActivity().getDataString());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        // A resolver is registered for exactly the intent createMarket builds. That makes the
        // market intent resolvable, so the next startMarket uses it instead of the web page.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(Starter.createMarket(mApp, "a.b", "x"), store);

        assertTrue(Starter.startMarket(mApp, "a.b", "x"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        // Started from the application context, the market intent carries FLAG_ACTIVITY_NEW_TASK
        // and no other flag.
        assertEquals("market://details?id=a.b&referrer=x", started.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void explicitFlagsReplaceAndMinusOneKeeps() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Intent intent = new Intent(activity, Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without a flags argument, the intent's own CLEAR_TOP flag is kept.
        assertTrue(Starter.start(activity, intent));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(activity).getNextStartedActivity().getFlags());

        // A flags argument replaces the intent's flags instead of adding to them, so CLEAR_TOP is
        // gone.
        assertTrue(Starter.start(activity, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(activity).getNextStartedActivity().getFlags());

        // A class start from the application context has no NEW_TASK, so the launch fails.
        assertFalse(Starter.start(mApp, Activity.class));
    }

    @Test
    public void failedLaunchForResultIsReportedAsFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // With activity checking on, starting an intent that nothing resolves throws, as it would
        // on a device, so the failure can be observed.
        shadowOf(mApp).checkActivities(true);
        Intent nothing = new Intent("no.such.ACTION");

        assertFalse(Starter.isAvailable(mApp, nothing));
        // The failed launch returns false, and nothing is recorded as started for a result.
        assertFalse(Starter.startForResult(activity, nothing, 1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsScreensNameTheirTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // The live wallpaper intent names its component in the extra and keeps request code 3. It
        // has no NEW_TASK flag, because a result can't come back across tasks.
        Starter.startLiveWallpaperSetting(activity, "a.b", "a.b.Wall", 3);
        ShadowActivity.IntentForResult wallpaper = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.intent.getAction());
        assertEquals(new ComponentName("a.b", "a.b.Wall"),
                wallpaper.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(3, wallpaper.requestCode);
        assertEquals(0, wallpaper.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Starter.startUninstall(activity, "a.b", 4);
        // The package to uninstall is given as a package: URI.
        assertEquals("package:a.b", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        // Both settings helpers work from the application context and return true.
        assertTrue(Starter.startAppManage(mApp, "a.b"));
        assertEquals("package:a.b", shadowOf(mApp).getNextStartedActivity().getDataString());
        assertTrue(Starter.startAccessibilitySettings(mApp));
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void parseIntentGivesNullOnBadString() {
        // Without the closing "end" the URI does not parse, and null comes back instead of an
        // exception. Null input also gives null.
        assertNull(Starter.parseIntent("#Intent;action=a.b"));
        assertNull(Starter.parseIntent(null));
        assertEquals("a.b", Starter.parseIntent("#Intent;action=a.b;end").getAction());
    }
}
