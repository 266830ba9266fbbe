package app.speedtest.engine.config;

import app.speedtest.engine.SpeedTestConfig;

/**
 * @brief Speed test data with every value at its default
 */
public final class DefaultSpeedTestConfig extends SpeedTestConfig {

    public DefaultSpeedTestConfig() {
        // the last argument is the mask that marks all preceding parameters as defaulted
        super(0L, 0L, 0, 0, 0, 0L, 0L, 0.0F, false, false, false, 0L, 0L, 0.0, 0.0, null, null, null, null, null, null,
                0, null, 0, 0, null, null, 0L, 0L, 536870911);
    }

    /**
     * Declared in the order ping, download, upload, so reordering the constants changes their
     * ordinal() values.
     */
    public enum TestType {
        PING, DOWNLOAD, UPLOAD
    }
}
