/*
 * Checks that IconsAdapter lists only names that resolve to drawables of the app, and that it
 * sizes its views to the size it is given. The names reach the adapter through a context whose
 * resources return a chosen array.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconsAdapterTest {

    /**
     * This id is only compared inside the overridden getStringArray; every other id goes to the
     * real resources.
     */
    private static final int NAMES = 0x7f0f0001;

    /** The library's caller hands in the names array; here one name is a drawable and one is not. */
    private static Context callerWithNames(final String... names) {
        final Context base = RuntimeEnvironment.getApplication();
        // The copy shares the application's assets, metrics and configuration, so drawable lookups
        // by name still find the app's real drawables.
        @SuppressWarnings("deprecation")
        final Resources resources = new Resources(base.getAssets(), base.getResources().getDisplayMetrics(),
                base.getResources().getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return id == NAMES ? names : super.getStringArray(id);
            }
        };
        // Wrapping the application replaces only getResources; every other call goes to the base
        // context.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void onlyDrawablesOfTheAppAreListed() {
        IconsAdapter adapter = new IconsAdapter(callerWithNames("missing_icon", "wallpaper"), 48, NAMES);

        // "missing_icon" is dropped and only "wallpaper" remains, so the count is 1.
        assertEquals(1, adapter.getCount());
        ImageView view = (ImageView) adapter.getView(0, null, null);
        // The 48 passed to the constructor becomes both the width and the height of each view's
        // layout.
        assertEquals(48, view.getLayoutParams().width);
        assertEquals(48, view.getLayoutParams().height);
        // The item keeps the drawable's own width of 16; it is not scaled to the 48 view size.
        assertEquals(16, ((Bitmap) adapter.getItem(0)).getWidth());
    }
}
