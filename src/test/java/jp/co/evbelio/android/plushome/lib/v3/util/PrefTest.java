/*
 * Checks the Pref readers, keyed either by a string resource id or by the key's text. Before
 * anything is stored, each reader returns its default: null, a resource value, 0 or false. After
 * Pref.set, each reader returns the stored value instead.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import jp.co.evbelio.android.plushome.lib.v3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    // String resources whose text serves as the key.
    private static final int KEY_S = R.string.app_name;
    private static final int KEY_I = R.string.home_package_name;
    private static final int KEY_L = R.string.url_market_app;
    private static final int KEY_B = R.string.url_market_web;

    @Test
    public void resourceDefaultsApplyUntilValuesAreStored() {
        // With nothing stored and no default id, s returns null.
        assertNull(Pref.s(mContext, KEY_S));
        // The default id names a string resource, and its text is returned.
        assertEquals("jp.co.evbelio.android.plushome", Pref.s(mContext, KEY_S, R.string.home_package_name));
        // iWithDefaultId falls back to the integer resource, 300 here.
        assertEquals(300, Pref.iWithDefaultId(mContext, KEY_I, R.integer.animation_duration_fab));
        // d falls back to the dimension resource, converted to whole pixels.
        assertEquals(mContext.getResources().getDimensionPixelSize(R.dimen.status_bar_height_default),
                Pref.d(mContext, KEY_I, R.dimen.status_bar_height_default));
        // The long and boolean readers default to 0 and false.
        assertEquals(0L, Pref.l(mContext, KEY_L));
        assertFalse(Pref.b(mContext, KEY_B));

        Pref.set(mContext, KEY_S, "snow");
        Pref.set(mContext, KEY_I, 7);
        // 1L << 40 is beyond the int range, so reading it back shows the long is stored without
        // truncation.
        Pref.set(mContext, KEY_L, 1L << 40);
        Pref.set(mContext, KEY_B, true);

        assertEquals("snow", Pref.s(mContext, KEY_S, R.string.home_package_name));
        // Reading by the key's text finds the value stored under its resource id, so both forms
        // share one key.
        assertEquals("snow", Pref.s(mContext, mContext.getString(KEY_S)));
        assertEquals(7, Pref.iWithDefaultId(mContext, KEY_I, R.integer.animation_duration_fab));
        // d returns the stored 7 as it is, with no pixel conversion; the dimension only serves as
        // the default.
        assertEquals(7, Pref.d(mContext, KEY_I, R.dimen.status_bar_height_default));
        assertEquals(1L << 40, Pref.l(mContext, KEY_L));
        assertTrue(Pref.b(mContext, KEY_B));
    }

    @Test
    public void stringToIntFallsBackToTheIntegerResource() {
        Pref.set(mContext, KEY_S, "abc");
        // "abc" does not parse as an int, so the integer resource default of 300 comes back;
        // below, "42" parses to 42.
        assertEquals(300, Pref.sToIWithDefaultId(mContext, KEY_S, R.integer.animation_duration_fab));

        Pref.set(mContext, KEY_S, "42");
        assertEquals(42, Pref.sToIWithDefaultId(mContext, KEY_S, R.integer.animation_duration_fab));
    }
}
