/*
 * Checks that Analyzer.trackOfDaily sends at most one hit per category and action, and that a
 * sampling rate of zero sends nothing. Each test counts hits in the "Tracker" log.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static List<ShadowLog.LogItem> hits() {
        return ShadowLog.getLogsForTag("Tracker");
    }

    @Test
    public void dailyEventIsSentOncePerCategoryAndAction() {
        // The first call sends. The second, with the same values, is skipped, and so is the third,
        // with only another label. The fourth has a new action and sends, giving 2 hits.
        Analyzer.trackOfDaily(mContext, "ad", "show", "banner");
        Analyzer.trackOfDaily(mContext, "ad", "show", "banner");
        // Another label shares the day of the same category and action.
        Analyzer.trackOfDaily(mContext, "ad", "show", "interstitial");
        Analyzer.trackOfDaily(mContext, "ad", "click", "banner");

        assertEquals(2, hits().size());
        assertTrue(hits().get(0).msg.contains("action=show"));
        assertTrue(hits().get(0).msg.contains("label=banner"));
        assertTrue(hits().get(1).msg.contains("action=click"));
    }

    @Test
    public void samplingZeroSendsNothingAndKeepsTheDayOpen() {
        // A rate of 0 sends nothing. The call after it, at the default rate, still sends, so the
        // skipped call did not use up the day.
        Analyzer.trackOfDaily(mContext, "ad", "show", "banner", 0.);
        assertEquals(0, hits().size());

        Analyzer.trackOfDaily(mContext, "ad", "show", "banner");
        assertEquals(1, hits().size());
    }
}
