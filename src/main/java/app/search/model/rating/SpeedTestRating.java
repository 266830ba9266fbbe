/*
 * Holds a minimum download speed, a minimum upload speed and a maximum ping for each performance
 * level. It rates a single measurement by walking the levels from best to worst, returning the
 * first level the value satisfies, or POOR when none does.
 */
package app.search.model.rating;

import java.util.EnumMap;
import java.util.Map;

import app.speedtest.model.ratings.PerformanceLevel;

/**
 * The lower bound of each performance level: a download and upload speed in Kbps and a ping in ms
 * that a result must reach. ROCKET carries the rocket_speed_config defaults and is only given to a
 * whole result (ResultQuery.isRocketPerformance), never to one measurement.
 */
public class SpeedTestRating {

    public static class Threshold {
        public final long ping;
        public final long download;
        public final long upload;

        public Threshold(long ping, long download, long upload) {
            this.ping = ping;
            this.download = download;
            this.upload = upload;
        }

        public long getMinDownloadSpeed() {
            return download;
        }

        public long getMinUploadSpeed() {
            return upload;
        }
    }

    /** The levels one measurement can reach, best first. */
    private static final PerformanceLevel[] LEVELS = {
            PerformanceLevel.AWESOME, PerformanceLevel.VERY_GOOD, PerformanceLevel.OK};

    private final Map<PerformanceLevel, Threshold> thresholds = new EnumMap<>(PerformanceLevel.class);

    public SpeedTestRating() {
        // ROCKET and POOR have entries here, but the three rating methods never read them, because
        // LEVELS leaves both out.
        thresholds.put(PerformanceLevel.ROCKET, new Threshold(30, 300000, 150000));
        thresholds.put(PerformanceLevel.AWESOME, new Threshold(20, 50000, 20000));
        thresholds.put(PerformanceLevel.VERY_GOOD, new Threshold(40, 20000, 8000));
        thresholds.put(PerformanceLevel.OK, new Threshold(60, 5000, 2000));
        thresholds.put(PerformanceLevel.POOR, new Threshold(100, 0, 0));
    }

    /**
     * Null for any level the constructor did not add.
     */
    public Threshold getThreshold(PerformanceLevel level) {
        return thresholds.get(level);
    }

    public PerformanceLevel downloadLevel(long kbps) {
        for (PerformanceLevel level : LEVELS) {
            // A download of 30000 misses AWESOME's 50000 but reaches VERY_GOOD's 20000, so it is
            // VERY_GOOD; 3000 reaches no level and is POOR.
            if (kbps >= getThreshold(level).download) {
                return level;
            }
        }
        return PerformanceLevel.POOR;
    }

    public PerformanceLevel uploadLevel(long kbps) {
        for (PerformanceLevel level : LEVELS) {
            // Reaching a bound counts, so exactly 8000 is VERY_GOOD.
            if (kbps >= getThreshold(level).upload) {
                return level;
            }
        }
        return PerformanceLevel.POOR;
    }

    public PerformanceLevel pingLevel(long ms) {
        for (PerformanceLevel level : LEVELS) {
            // Lower is better here, so the test is "at or below": 35 ms misses AWESOME's 20 but
            // fits VERY_GOOD's 40, and anything above 60 ms is POOR.
            if (ms <= getThreshold(level).ping) {
                return level;
            }
        }
        return PerformanceLevel.POOR;
    }
}
