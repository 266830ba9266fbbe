package video.analytics;

import android.os.SystemClock;

public class TimestampedValue {
    public long value;
    public long startTime;

    public TimestampedValue(long value, long timeShift) {
        this.value = value;
        // The start time is shifted back by timeShift. For example, uptime 5000 and shift 1200
        // give a startTime of 3800.
        this.startTime = SystemClock.uptimeMillis() - timeShift;
    }
}
