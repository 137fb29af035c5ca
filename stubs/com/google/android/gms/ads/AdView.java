package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad view, as ad services are not rebuilt here: a plain view group that loads
 * nothing, so it has no listener to call and nothing to release.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * The listener is dropped here, unlike the real AdView, which calls it on ad events.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void destroy() {
    }
}
