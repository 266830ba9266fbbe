/*
 * It has a single method, so a Java lambda can implement it.
 */
package video.analytics;

public interface InfoRequestListener {
    /**
     * Called just before the video information is fetched.
     */
    void onInfoRequested();
}
