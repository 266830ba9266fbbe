/*
 * Tests how results are rated against what an app needs. performanceFor compares one result with a
 * Requirement and returns a level set by the weakest of its three margins, getPerformance rates an
 * app as its weakest AppActivity, and find returns the best-rated app from a list. Every case
 * builds its SpeedTestResult values by hand through result.
 */
package app.speedtest.model.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.speedtest.model.SpeedTestResult;

public class ResultQueryTest {

    /**
     * Needs a download of 1000, an upload of 500 and a ping of at most 100 ms; the margins in the
     * tests below are measured against these values.
     */
    private static final ResultQuery.Requirement NEEDS = new ResultQuery.Requirement(1000, 500, 100);

    private static SpeedTestResult result(long download, long upload, long ping) {
        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        result.ping = ping;
        return result;
    }

    @Test
    public void levelFollowsTheWeakestMargin() {
        // Download 4000 and upload 2000 are four times the need, and 25 ms is a quarter of the 100
        // ms limit, so every margin is 4 and the level is AWESOME.
        assertEquals(PerformanceLevel.AWESOME, ResultQuery.performanceFor(NEEDS, result(4000, 2000, 25)));
        // An upload of 1000 cuts that margin to 2, which alone is enough to give VERY_GOOD.
        assertEquals(PerformanceLevel.VERY_GOOD, ResultQuery.performanceFor(NEEDS, result(4000, 1000, 25)));
        // A ping exactly at the 100 ms limit leaves a margin of 1, which rates OK.
        assertEquals(PerformanceLevel.OK, ResultQuery.performanceFor(NEEDS, result(4000, 2000, 100)));
        // A download of 999, one below the need, makes the result POOR whatever the other margins
        // are.
        assertEquals(PerformanceLevel.POOR, ResultQuery.performanceFor(NEEDS, result(999, 2000, 25)));
        // A ping of 0 ms (loopback) counts as 1 ms.
        assertEquals(PerformanceLevel.AWESOME, ResultQuery.performanceFor(NEEDS, result(4000, 2000, 0)));
    }

    @Test
    public void appRatesAsItsWeakestActivityAndFindPicksTheBestApp() {
        // The result meets SD, but 4K needs a download of 25000 against the 4000 measured, so the
        // whole app rates POOR.
        ResultQuery video = new ResultQuery("Video", Arrays.asList(
                new ResultQuery.AppActivity("SD", NEEDS),
                new ResultQuery.AppActivity("4K", new ResultQuery.Requirement(25000, 500, 100))));
        ResultQuery web = new ResultQuery("Web", Collections.singletonList(new ResultQuery.AppActivity("Browse", NEEDS)));
        SpeedTestResult result = result(4000, 2000, 25);

        assertEquals(PerformanceLevel.POOR, video.getPerformance(result));
        // An app with no activities rates POOR rather than failing.
        assertEquals(PerformanceLevel.POOR, new ResultQuery("None", Collections.<ResultQuery.AppActivity>emptyList())
                .getPerformance(result));
        // find returns the very same instance of the best-rated app, and null for an empty list.
        assertSame(web, ResultQuery.find(Arrays.asList(video, web), result));
        assertNull(ResultQuery.find(Collections.<ResultQuery>emptyList(), result));
    }
}
