/*
 * Owns the background thread that polls a NetworkStateProvider and reports readings to an optional
 * listener; NetworkPollTask reads this object's provider and listener fields from that thread.
 */
package i.c.a.a.network;

public class NetworkDetector {

    public NetworkStateProvider networkStateProvider;
    public NetworkChangeListener listener;

    public Thread thread;

    public NetworkDetector(NetworkStateProvider provider) {
        this.networkStateProvider = provider;
        // With no listener, the poll thread still runs but reports nothing.
        this.listener = null;
    }

    public NetworkDetector(NetworkStateProvider provider, NetworkChangeListener listener) {
        this.networkStateProvider = provider;
        this.listener = listener;
    }

    /**
     * Returns false if no thread was started or it has already ended; otherwise it only interrupts
     * the thread and does not wait for it to finish.
     */
    public boolean stopThread() {
        Thread t;

        t = thread;
        if (!((t != null && t.isAlive()))) {

            return false;
        }
        thread.interrupt();

        return true;
    }


    public boolean startThread() {
        // A new thread replaces the old one when there is none, it has finished, or its interrupt
        // flag is set; false is returned only when a live, uninterrupted thread already exists.
        if (thread == null || !thread.isAlive() || thread.isInterrupted()) {

            thread = new Thread(new NetworkPollTask(this));
            thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
            thread.start();
        } else {

            return false;
        }
        return true;
    }
}
