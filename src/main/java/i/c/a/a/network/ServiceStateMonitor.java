/*
 * Watches the telephony service state and, where allowed, display info on a dedicated handler
 * thread, and forwards de-duplicated readings to an optional callback. start resets the
 * first-reading flags, starts the thread and queues ServiceStateRegistrar, which creates and
 * registers the listener. stop queues ServiceStateUnregistrar, which unregisters the listener and
 * quits the thread. The listener keeps the last reading in serviceState and displayInfo and
 * compares each new one against it. Its service-state handler casts the owner to
 * CellularServiceStateMonitor to reach the detector list and SIM operator, so the owner must be
 * that subclass.
 */
package i.c.a.a.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import app.sdk.core.common.DeviceSdk;
import sdk.core.data.collection.telemetry.nr.NrStateDetector;
import app.sdk.core.data.permission.PermissionChecker;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ServiceStateMonitor {

    /**
     * Last reported readings, which each callback compares against; null until the first reading
     * of that kind arrives.
     */
    public InternalServiceState serviceState;
    public TelephonyDisplayInfo displayInfo;
    /**
     * getAndSet(false) in the listener lets exactly one callback claim the "first" slot. start
     * resets both flags to true.
     */
    public AtomicBoolean firstServiceState = new AtomicBoolean(true);
    public AtomicBoolean firstDisplayInfo = new AtomicBoolean(true);

    public TelephonyManager telephonyManager;
    /**
     * Set on the handler thread by ServiceStateRegistrar and used by ServiceStateUnregistrar to
     * unregister.
     */
    public PhoneStateListener phoneListener;
    /**
     * Optional; when null, readings still update the stored state but nothing is reported.
     */
    public ServiceStateCallback callback;
    public HandlerThread handlerThread;
    public Handler handler;

    public DeviceSdk deviceSdk;
    public PermissionChecker permissionChecker;

    public ServiceStateMonitor(TelephonyManager telephonyManager, DeviceSdk deviceSdk, PermissionChecker permissionChecker) {
        this.telephonyManager = telephonyManager;
        this.deviceSdk = deviceSdk;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Created in ServiceStateRegistrar on the handler thread, so its callbacks are delivered
     * through that thread's looper.
     */
    public static class ServiceStateListener extends PhoneStateListener {

        public ServiceStateMonitor owner;

        public ServiceStateListener(ServiceStateMonitor owner) {
            this.owner = owner;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            super.onDisplayInfoChanged(telephonyDisplayInfo);
            // Only the first callback after start sees true; later ones compare against the stored
            // value.
            boolean firstValue = owner.firstDisplayInfo.getAndSet(false);

            if (firstValue) {
                owner.displayInfo = telephonyDisplayInfo;
                if (owner.callback != null) {
                    owner.callback.onDisplayInfoDetected(telephonyDisplayInfo);
                }
            } else if (!owner.displayInfo.equals(telephonyDisplayInfo)) {
                owner.displayInfo = telephonyDisplayInfo;
                if (owner.callback != null) {
                    owner.callback.onDisplayInfoChanged(telephonyDisplayInfo);
                }
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            // This cast requires the owner to be a CellularServiceStateMonitor.
            CellularServiceStateMonitor cellularMonitor = (CellularServiceStateMonitor) owner;
            int state = serviceState.getState();
            NrStateDetector mostEligibleDetector = null;
            // The loop keeps the detector with the longest state string, and the earlier detector
            // wins ties. While the best string is still empty, each next detector replaces it. For
            // example, lengths 0, 12, 12 select the second detector, lengths 5, 3 keep the first,
            // and all-empty strings select the last.
            String longestStateString = "";
            // the detector reporting the longest state string wins
            for (NrStateDetector detector : cellularMonitor.detectors) {
                // Every detector is updated on each callback, including those not chosen, so all
                // see the same ServiceState and SIM operator.
                detector.update(serviceState, cellularMonitor.simOperator);
                String stateString = detector.getStateString();
                if (longestStateString.isEmpty() || stateString.length() > longestStateString.length()) {
                    longestStateString = stateString;
                    mostEligibleDetector = detector;
                }
            }
            // Only the chosen detector's four NR values go into the reading.
            Integer status = mostEligibleDetector.getNrStatus();
            Integer bearer = mostEligibleDetector.getNrBearer();
            Integer nrState = mostEligibleDetector.getNrState();
            Integer nrFrequencyRange = mostEligibleDetector.getNrFrequencyRange();
            InternalServiceState internalServiceState = new InternalServiceState(state, status, bearer, nrState, nrFrequencyRange);

            // Equality covers the state and all four NR values. A change in any of them fires
            // onServiceStateChanged.
            boolean firstValue = owner.firstServiceState.getAndSet(false);
            if (firstValue) {
                owner.serviceState = internalServiceState;
                if (owner.callback != null) {
                    owner.callback.onServiceStateDetected(internalServiceState);
                }
            } else if (!owner.serviceState.equals(internalServiceState)) {
                owner.serviceState = internalServiceState;
                if (owner.callback != null) {
                    owner.callback.onServiceStateChanged(internalServiceState);
                }
            }
        }
    }

    /**
     * Resetting the flags first means the readings after a restart are reported as detected again.
     * The HandlerThread must be started before its looper is used, and registration is posted so
     * that it runs on that thread.
     */
    public void start(Context context) {
        this.firstServiceState.set(true);
        this.firstDisplayInfo.set(true);
        handlerThread = new HandlerThread("service-state-detector");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new ServiceStateRegistrar(this, telephonyManager));
    }

    /**
     * Does nothing before start or once the handler thread has quit. Unregistration runs on the
     * handler thread, after any tasks already queued.
     */
    public void stop() {
        if (handler != null && handlerThread.isAlive()) {
            handler.post(new ServiceStateUnregistrar(this, telephonyManager));
        }
    }
}
