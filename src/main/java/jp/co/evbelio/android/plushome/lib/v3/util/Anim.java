/*
 * Static animation helpers for views, meant for the main thread. showFab and hideFab run one
 * ObjectAnimator on a button's rotation and both scales, take the duration from
 * R.integer.animation_duration_fab, and switch visibility through listeners at animation start or
 * end. Because hide rotates 0 to 180 and show rotates 180 to 360, a hide followed by a show makes
 * one full turn. fadeIn, zoomIn and zoomOut animate alpha or scale with timing the caller gives,
 * and clear stops an animator and empties its listeners for reuse. The two abstract listener
 * classes supply empty callbacks, so a subclass overrides only the ones it needs.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;

import jp.co.evbelio.android.plushome.lib.v3.R;

public final class Anim {

    public static final String TAG = Anim.class.getName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("SameParameterValue")
    @MainThread
    public static void showFab(@NonNull final Context c,
                               @NonNull final View button,
                               @Size(min = 0) int startDelay,
                               final boolean animate) {
        // Without animation the button just becomes visible at full size, keeping whatever
        // rotation it already had.
        if (!animate) {
            button.setScaleX(1f);
            button.setScaleY(1f);
            button.setVisibility(View.VISIBLE);
            return;
        }

        final Resources resources = c.getResources();

        // The rotation ends at 360, which looks the same as the 0 that hideFab starts from, so the
        // next hide begins without a jump.
        final PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 180f, 360f);
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(button, pvhRotation, pvhScaleX, pvhScaleY);

        // hideFab reads the same duration resource, so showing and hiding take equal time.
        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_fab));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        // During any start delay the button keeps its previous visibility; it becomes VISIBLE only
        // when the animation actually begins.
        objectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                button.setVisibility(View.VISIBLE);
            }
        });

        // A zero or negative delay leaves the animator's own default start delay in place.
        if (startDelay > 0) {
            objectAnimator.setStartDelay(startDelay);
        }

        objectAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("SameParameterValue")
    @MainThread
    public static void hideFab(@NonNull final Context c,
                               @NonNull final View button,
                               final boolean animate) {
        if (!animate) {
            // Without animation only the visibility changes; scale and rotation keep their current
            // values.
            button.setVisibility(View.INVISIBLE);
            return;
        }

        final Resources resources = c.getResources();

        final PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 180f);
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(button, pvhRotation, pvhScaleX, pvhScaleY);

        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_fab));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());

        // Once shrunk to zero the button is made INVISIBLE, so it no longer takes taps. From API 18
        // a showFab started before then cancels this hide, so the show's start comes after this end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            objectAnimator.setAutoCancel(true);
        }
        // onAnimationEnd also runs after a cancel, so the button is still made INVISIBLE if this
        // hide is cut short.
        objectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                button.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Builds the alpha 0-to-1 animator but does not start it. No interpolator is set, so it uses
     * the animator's default easing, unlike the zoom helpers, which use FastOutSlowIn.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @NonNull
    @MainThread
    private static ObjectAnimator getFadeInObject(@NonNull View view,
                                                  @Size(min = 0) long duration,
                                                  @Size(min = 0) long startDelay,
                                                  @Nullable AnimatorListener animatorListener) {
        final PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }
        return objectAnimator;
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void fadeIn(@NonNull View view,
                              @Size(min = 0) long duration,
                              @Size(min = 0) long startDelay,
                              @Nullable AnimatorListener animatorListener) {
        final ObjectAnimator objectAnimator =
                getFadeInObject(view, duration, startDelay, animatorListener);

        objectAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void zoomIn(@NonNull View view,
                              @Size(min = 0) long duration,
                              @Size(min = 0) long startDelay,
                              @Nullable AnimatorListener animatorListener) {
        // The explicit start value of 0 means a view already at full size snaps to 0 before
        // growing.
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }
        objectAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void zoomOut(@NonNull View view,
                               @Size(min = 0) long duration,
                               @Size(min = 0) long startDelay,
                               @Nullable AnimatorListener animatorListener) {
        // The view is left VISIBLE at scale 0. Unlike hideFab, nothing here changes its
        // visibility, so a caller who needs that must do it in its listener.
        final PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        final PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }
        objectAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void clear(@Nullable final ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            return;
        }
        // isStarted is also true during the start delay, when isRunning is still false, so an
        // animator that is waiting to begin is cancelled too.
        if (valueAnimator.isStarted() || valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        // Listeners are removed only after cancel, so those attached for the current run still
        // receive their cancel and end callbacks before they are dropped.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.removeAllListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static abstract class AnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }
    }

    @SuppressWarnings("unused")
    public static abstract class AnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
