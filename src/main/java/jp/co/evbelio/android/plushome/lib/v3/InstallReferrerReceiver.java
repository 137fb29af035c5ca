/*
 * Receives an install broadcast and takes its referrer extra. The referrer is decoded with
 * Api.decode, passed through editReferrer, and then reported to Google Analytics as a screen name
 * through Analyzer.track.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import jp.co.evbelio.android.plushome.lib.v3.util.Analyzer;
import jp.co.evbelio.android.plushome.lib.v3.web.Api;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context c, Intent intent) {

        if (intent != null) {

            String referrer =
                    Api.decode(intent.getStringExtra(EXTRA_REFERRER));

            referrer = editReferrer(c, referrer);
            Analyzer.track(c, referrer);
        }
    }

    /**
     * Hook for subclasses to rewrite the referrer; the default returns the decoded referrer
     * unchanged.
     */
    @NonNull
    protected String editReferrer(@NonNull Context c, @NonNull String referrer) {
        return referrer;
    }
}
