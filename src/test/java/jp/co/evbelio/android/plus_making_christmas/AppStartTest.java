/*
 * Checks two startup paths. Screens are tracked through the application's single tracker, and an
 * install referrer broadcast is decoded and reported. Both tests read the analytics hits back from
 * the log under the "Tracker" tag.
 */
package jp.co.evbelio.android.plus_making_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.Application;
import jp.co.evbelio.android.plushome.lib.v3.util.Analyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void analyzerReportsThroughTheApplicationsTracker() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker();
        // Both calls return the same instance, so anything set through Analyzer is seen by a later
        // send on this reference.
        assertSame(tracker, app.getTracker());

        Analyzer.track(app, "launch screen");
        // The screen name that Analyzer set stays on the application's one tracker.
        tracker.send(new HitBuilders.EventBuilder().build());

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Two hits are expected: first the one Analyzer.track sent, then the event sent on the
        // next line. The event at index 1 still carries the screen name.
        assertEquals(2, hits.size());
        assertEquals("screen=launch screen {type=event}", hits.get(1).msg);
    }

    @Test
    public void installReferrerIsDecodedAndReported() {
        // The extra is percent-encoded. The expected hit shows it decoded: %3D becomes "=", %26
        // becomes "&" and %20 becomes a space.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnews%26utm_term%3Dsnow%20man");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the hit appears in the log.
        shadowOf(getMainLooper()).idle();

        assertEquals("screen=utm_source=news&utm_term=snow man {type=screenview}",
                ShadowLog.getLogsForTag("Tracker").get(0).msg);
    }
}
