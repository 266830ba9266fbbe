/*
 * Each constant carries a single mutable error flag shared by every emission of that phase, so a
 * reader sees whatever the latest emission of that constant set.
 */
package app.speedtest.engine;

/**
 * The phases a test reports, in the order of their ordinal() values that UpdateUiTask switches
 * on. The engine emits PING, DOWNLOAD_STARTED, DOWNLOADING (repeatedly), DOWNLOAD_FINISHED,
 * UPLOAD_STARTED, UPLOADING (repeatedly), UPLOAD_FINISHED and JUST_COMPLETED.
 */
public enum SpeedTestState {
    IDLE, PING, DOWNLOAD_STARTED, DOWNLOADING, DOWNLOAD_FINISHED, UPLOADING, UPLOAD_STARTED, UPLOAD_FINISHED,
    JUST_COMPLETED;

    /** Whether the phase failed; set by the engine on each emission. */
    private volatile boolean error;

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
