/*
 * Posted by ServiceStateMonitor.stop, so it runs after work already queued on the handler thread.
 * It unregisters the owner's listener with LISTEN_NONE and then quits the thread's looper, which
 * drops any tasks queued behind it.
 */
package i.c.a.a.network;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ServiceStateUnregistrar implements Runnable {

    public final ServiceStateMonitor owner;
    public final TelephonyManager telephonyManager;

    public ServiceStateUnregistrar(ServiceStateMonitor owner, TelephonyManager telephonyManager) {
        this.owner = owner;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void run() {
        if (telephonyManager != null) {
            telephonyManager.listen(owner.phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (owner.handlerThread != null) {
            owner.handlerThread.quit();
        }
    }
}
