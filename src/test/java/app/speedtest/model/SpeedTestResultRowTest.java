/*
 * Checks that a result row rates download, upload and ping separately against fixed thresholds,
 * and takes the lowest of the three as its overall performance. Each case builds a SpeedTestResult
 * through row and reads the four PerformanceLevel fields straight after construction.
 */
package app.speedtest.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.model.ratings.PerformanceLevel;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestResultRowTest {

    /**
     * Builds the row from raw values and always passes true as the second constructor argument.
     */
    private static SpeedTestResultRow row(long download, long upload, long ping) {
        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        result.ping = ping;
        return new SpeedTestResultRow(result, true);
    }

    @Test
    public void eachMeasurementIsRatedAtItsThresholdAndTheWeakestRatesTheTest() {
        // Each value sits exactly on its threshold and still rates AWESOME, so all three
        // thresholds are inclusive.
        SpeedTestResultRow atThresholds = row(50000, 20000, 20);
        assertEquals(PerformanceLevel.AWESOME, atThresholds.downloadPerformance);
        assertEquals(PerformanceLevel.AWESOME, atThresholds.uploadPerformance);
        assertEquals(PerformanceLevel.AWESOME, atThresholds.pingPerformance);
        assertEquals(PerformanceLevel.AWESOME, atThresholds.performance);

        // Each value is one step past its threshold. Download and ping drop one level to
        // VERY_GOOD, but an upload of 1999 rates POOR, and that POOR becomes the overall level.
        SpeedTestResultRow justBelow = row(49999, 1999, 21);
        assertEquals(PerformanceLevel.VERY_GOOD, justBelow.downloadPerformance);
        assertEquals(PerformanceLevel.POOR, justBelow.uploadPerformance);
        assertEquals(PerformanceLevel.VERY_GOOD, justBelow.pingPerformance);
        assertEquals(PerformanceLevel.POOR, justBelow.performance);
    }

    @Test
    public void aRocketResultIsRocketThroughout() {
        // Upload's own level is not asserted here; only download, ping and the overall level are.
        SpeedTestResultRow rocket = row(300000, 150000, 10);
        assertEquals(PerformanceLevel.ROCKET, rocket.downloadPerformance);
        assertEquals(PerformanceLevel.ROCKET, rocket.pingPerformance);
        assertEquals(PerformanceLevel.ROCKET, rocket.performance);
    }
}
