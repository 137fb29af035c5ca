/*
 * Runs the Anim helpers on plain views and advances the main looper so each animator reaches its
 * end. Each test then checks the end state: visibility, scale, rotation, alpha, listener calls,
 * and what clear leaves on an animator.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Two seconds of looper time is meant to outlast every duration and start delay used here,
     * such as 100 ms with a 50 ms delay.
     */
    private static void runAnimations() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fabIsShownAndHiddenAnimatedOrAtOnce() {
        View fab = new View(mContext);
        fab.setVisibility(View.INVISIBLE);

        // The animated show ends visible at full scale with a rotation of 360, one full turn.
        Anim.showFab(mContext, fab, 100, true);
        runAnimations();
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleX(), 0f);
        assertEquals(360f, fab.getRotation(), 0f);

        // The show follows the hide at once, with no looper time between them; the view still ends
        // visible at full scale.
        Anim.hideFab(mContext, fab, true);
        Anim.showFab(mContext, fab, 0, true);
        runAnimations();
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleX(), 0f);

        Anim.hideFab(mContext, fab, true);
        runAnimations();
        assertEquals(View.INVISIBLE, fab.getVisibility());
        // Without animation the change applies at once, so no looper time is needed before the
        // checks.
        Anim.showFab(mContext, fab, 0, false);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleY(), 0f);

        Anim.hideFab(mContext, fab, false);
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    @Test
    public void fadeAndZoomEndAtTheirTargetsAndTellTheListener() {
        View view = new View(mContext);
        final int[] ended = {0};
        // Only onAnimationEnd is overridden; the other callbacks come from Anim.AnimatorListener
        // itself.
        Anim.AnimatorListener listener = new Anim.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ended[0]++;
            }
        };

        // fadeIn ends at alpha 1, and zoomOut, started after a 50 ms delay, ends at scale 0. Both
        // run on the same view.
        Anim.fadeIn(view, 100, 0, listener);
        Anim.zoomOut(view, 100, 50, listener);
        runAnimations();
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(0f, view.getScaleY(), 0f);

        Anim.zoomIn(view, 100, 0, listener);
        runAnimations();
        assertEquals(1f, view.getScaleY(), 0f);
        // fadeIn, zoomOut and zoomIn each reached their end once, giving 3 calls.
        assertEquals(3, ended[0]);
    }

    @Test
    public void clearCancelsAndDropsListeners() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        final boolean[] cancelled = {false};
        animator.addListener(new Anim.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator a) {
                cancelled[0] = true;
            }
        });
        animator.start();

        // clear cancels the running animator, which fires onAnimationCancel, stops it and removes
        // every listener. After that, getListeners returns null.
        Anim.clear(animator);
        assertTrue(cancelled[0]);
        assertFalse(animator.isStarted());
        assertNull(animator.getListeners());
        // A null animator is accepted without an exception.
        Anim.clear(null);
    }
}
