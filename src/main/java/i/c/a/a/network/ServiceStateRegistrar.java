/*
 * Posted by ServiceStateMonitor.start to its handler thread. There it creates the listener, stores
 * it on the owner and registers it for service-state events, adding display-info events only on
 * API 30 and above when the phone-state permission is held.
 */
package i.c.a.a.network;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ServiceStateRegistrar implements Runnable {

    public final ServiceStateMonitor owner;
    public final TelephonyManager telephonyManager;

    public ServiceStateRegistrar(ServiceStateMonitor owner, TelephonyManager telephonyManager) {
        this.owner = owner;
        this.telephonyManager = telephonyManager;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void run() {
        // With no TelephonyManager, no listener is created and phoneListener keeps its previous
        // value.
        if (telephonyManager != null) {
            owner.phoneListener = new ServiceStateMonitor.ServiceStateListener(owner);
            int events = PhoneStateListener.LISTEN_SERVICE_STATE;
            if (owner.deviceSdk.isApi30OrAbove()) {
                // hasPhoneStatePermission returns a nullable Boolean, and a null result counts as
                // not granted.
                boolean enabled = owner.permissionChecker.hasPhoneStatePermission() != null ? owner.permissionChecker.hasPhoneStatePermission() : false;
                if (enabled) {
                    events |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                }
            }

            telephonyManager.listen(owner.phoneListener, events);

        }
    }
}
