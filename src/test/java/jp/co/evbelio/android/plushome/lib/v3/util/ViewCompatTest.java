/*
 * Checks ViewCompat's helpers. They release every drawable of a view tree, detach destroyed web
 * and ad views, place relative compound drawables, and report display, status bar and navigation
 * bar sizes. Smaller activity and listener helpers are checked too.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void unbindReleasesEveryDrawableOfTheTreeAndDetachesAds() {
        FrameLayout group = new FrameLayout(mContext);
        // Drawables are held in each way the walk must clear: a group background, an image
        // drawable and text compound drawables. There is also an AdView with a child.
        ViewCompat.setBackground(group, new ColorDrawable(1));
        AdView ad = new AdView(mContext);
        ad.addView(new ImageView(mContext));
        ImageView image = new ImageView(mContext);
        Drawable icon = new ColorDrawable(2);
        image.setImageDrawable(icon);
        TextView text = new TextView(mContext);
        text.setCompoundDrawables(new ColorDrawable(3), null, new ColorDrawable(4), null);
        // The AdView comes first, so its removal must not make the walk skip the image.
        group.addView(ad);
        group.addView(image);
        group.addView(text);

        // One call walks the whole tree from the group down.
        ViewCompat.unbindDrawableWithAllViews(group);

        assertNull(group.getBackground());
        assertNull(ad.getParent());
        assertEquals(0, ad.getChildCount());
        assertNull(image.getDrawable());
        // A null callback means the drawable no longer refers to the image view.
        assertNull(icon.getCallback());
        // All four compound drawable slots are expected to be cleared.
        assertArrayEquals(new Drawable[4], text.getCompoundDrawables());
    }

    @Test
    public void destroyedViewsAreDetached() {
        FrameLayout group = new FrameLayout(mContext);
        WebView web = new WebView(mContext);
        AdView ad = new AdView(mContext);
        group.addView(web);
        group.addView(ad);

        // Each view is removed from its parent, which leaves the group with no children.
        ViewCompat.destroyWebView(web);
        ViewCompat.destroyAdView(ad);

        assertEquals(0, group.getChildCount());
    }

    @Test
    public void compoundDrawablesGoToStartOrEnd() {
        TextView text = new TextView(mContext);
        Drawable start = new ColorDrawable(1);
        Drawable mask = new ColorDrawable(2);

        ViewCompat.setCompoundDrawablesToStart(text, start, false);
        ViewCompat.maskCompoundDrawableToEnd(text, mask, false);

        // The start drawable lands at index 0 and the masked one at index 2, the start and end
        // slots; top and bottom stay null.
        assertArrayEquals(new Drawable[]{start, null, mask, null}, text.getCompoundDrawablesRelative());
    }

    @Test
    public void displaySizesAndNavigationBar() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = ViewCompat.getSize(display);
        assertTrue(size.x > 0 && size.y > 0);
        // The upper bound of the size range equals the plain size in this environment.
        assertEquals(size, ViewCompat.getSizeRange(display).second);
        assertTrue(ViewCompat.getStatusBarHeight(mContext.getResources()) > 0);

        int bar = ViewCompat.getNavigationBarHeight(mContext.getResources());
        assertTrue(bar > 0);
        // No navigation bar is reported while the real height equals the height. It is reported
        // once the real height exceeds the height by the bar's height.
        assertFalse(ViewCompat.hasNavigationBarOnDisplay(display, mContext.getResources()));
        shadowOf(display).setRealHeight(display.getHeight() + bar);
        assertTrue(ViewCompat.hasNavigationBarOnDisplay(display, mContext.getResources()));
    }

    @Test
    public void activityAndListenerHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(ViewCompat.isDestroyed(activity));
        // A null activity counts as destroyed.
        assertTrue(ViewCompat.isDestroyed(null));
        // The inflater is built on the application context, not the activity.
        assertSame(activity.getApplicationContext(),
                ViewCompat.getSelectableItemBackgroundInflater(activity).getContext());

        ViewTreeObserver observer = new TextView(mContext).getViewTreeObserver();
        final int[] calls = {0};
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> calls[0]++;
        observer.addOnGlobalLayoutListener(listener);
        // Once the listener is removed, a global layout dispatch does not call it, so the count
        // stays 0.
        ViewCompat.removeGlobalOnLayoutListener(observer, listener);
        observer.dispatchOnGlobalLayout();
        assertEquals(0, calls[0]);
    }
}
