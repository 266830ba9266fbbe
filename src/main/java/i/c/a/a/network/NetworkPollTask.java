/*
 * Runs on the detector's thread. It reports the first reading as detected, then polls the provider
 * every 300 ms until the thread is interrupted, and reports only readings whose type or subtype
 * differ from the last one reported.
 */
package i.c.a.a.network;

import app.util.Utils;

public class NetworkPollTask implements Runnable {

    public final NetworkDetector detector;

    public NetworkPollTask(NetworkDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        boolean changed;

        NetworkTypeInfo networkTypeInfo = detector.networkStateProvider.getNetworkType();

        if (detector.listener != null) {
            detector.listener.onNetworkDetected(networkTypeInfo);
        }

        while (!Thread.currentThread().isInterrupted()) {
            NetworkTypeInfo newNetworkTypeInfo = detector.networkStateProvider.getNetworkType();
            // Compares by value, since each call returns a new NetworkTypeInfo; for example, going
            // from (-1,-1) to (1,0) counts as a change.
            changed = !(networkTypeInfo.type == newNetworkTypeInfo.type && networkTypeInfo.subtype == newNetworkTypeInfo.subtype);
            if (changed) {
                // The baseline moves only on a change, so the next poll compares against the last
                // reported reading.
                networkTypeInfo = newNetworkTypeInfo;
                if (detector.listener != null) {
                    detector.listener.onNetworkChanged(networkTypeInfo);
                }
            }

            // pause between polls
            Utils.sleep(300L);
        }
    }
}
