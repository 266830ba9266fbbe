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

/**
 * Turns raw telephony callbacks into "detected" or "changed" events. The first value after each
 * start is reported as detected. Later values are reported only when they differ from the stored
 * one.
 */
public abstract class ServiceStateMonitor {

    public InternalServiceState serviceState;
    public TelephonyDisplayInfo displayInfo;
    /**
     * getAndSet(false) in the listener lets exactly one callback claim the "first" slot. start2
     * resets both flags to true.
     */
    public AtomicBoolean firstServiceState = new AtomicBoolean(true);
    public AtomicBoolean firstDisplayInfo = new AtomicBoolean(true);

    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneListener;
    public ServiceStateCallback callback;
    public HandlerThread handlerThread;
    public Handler handler;

    public DeviceSdk config;
    public PermissionChecker settings;

    public ServiceStateMonitor(TelephonyManager telephonyManager, DeviceSdk config, PermissionChecker settings) {
        this.telephonyManager = telephonyManager;
        this.config = config;
        this.settings = settings;
    }

    /**
     * Callbacks arrive on the handler thread that created this listener.
     */
    public static class ServiceStateListener extends PhoneStateListener {

        public ServiceStateMonitor owner;

        public ServiceStateListener(ServiceStateMonitor owner) {
            this.owner = owner;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            String message = "onDisplayInfoChanged() called with: telephonyDisplayInfo = [" + telephonyDisplayInfo + "]";
            super.onDisplayInfoChanged(telephonyDisplayInfo);
            // On the first call, displayInfo is stored before any comparison. Later calls can then
            // compare against a non-null value.
            boolean firstValue = owner.firstDisplayInfo.getAndSet(false);

            if (firstValue) {
                owner.displayInfo = telephonyDisplayInfo;
                if (owner.callback != null) {
                    owner.callback.onDisplayInfoDetected2(telephonyDisplayInfo);
                }
            } else if (!owner.displayInfo.equals(telephonyDisplayInfo)) {
                owner.displayInfo = telephonyDisplayInfo;
                if (owner.callback != null) {
                    owner.callback.onDisplayInfoChanged2(telephonyDisplayInfo);
                }
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            String message = "onServiceStateChanged() called with: serviceState = [" + serviceState + "]";
            super.onServiceStateChanged(serviceState);
            // Owner must be a CellularServiceStateMonitor; any other subclass throws
            // ClassCastException here.
            CellularServiceStateMonitor mine = (CellularServiceStateMonitor) owner;
            int state = serviceState.getState();
            NrStateDetector mostEligibleMonitor = null;
            String longestMonitorName = "";
            // the detector reporting the longest state string wins
            for (NrStateDetector monitor : mine.monitors) {
                monitor.update(serviceState, mine.simOperator);
                String monitorName = monitor.getStateString();
                if (longestMonitorName.isEmpty() || monitorName.length() > longestMonitorName.length()) {
                    longestMonitorName = monitorName;
                    mostEligibleMonitor = monitor;
                }
            }
            Integer status = mostEligibleMonitor.getNrStatus();
            Integer bearer = mostEligibleMonitor.getNrBearer();
            Integer nrState = mostEligibleMonitor.getNrState();
            Integer nrFrequencyRange = mostEligibleMonitor.getNrFrequencyRange();
            InternalServiceState internalServiceState = new InternalServiceState(state, status, bearer, nrState, nrFrequencyRange);
            String format = serviceState.toString();

            // Equality covers the state and all four NR values. A change in any of them fires
            // onServiceStateChanged2.
            boolean firstValue = owner.firstServiceState.getAndSet(false);
            if (firstValue) {
                owner.serviceState = internalServiceState;
                if (owner.callback != null) {
                    owner.callback.onServiceStateDetected2(internalServiceState);
                }
            } else if (!owner.serviceState.equals(internalServiceState)) {
                owner.serviceState = internalServiceState;
                if (owner.callback != null) {
                    owner.callback.onServiceStateChanged2(internalServiceState);
                }
            }
        }
    }

    /**
     * Flags are reset before registering, so the first callbacks after a restart report "detected"
     * again. Each call creates a new handler thread.
     */
    public void start2(Context context) {
        String message = "start() called with: context = [" + context + "]";
        this.firstServiceState.set(true);
        this.firstDisplayInfo.set(true);
        handlerThread = new HandlerThread("service-state-detector");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new ServiceStateRegistrar(this, telephonyManager));
    }

    /**
     * Does nothing before start2 or once the handler thread has quit. Unregistration runs on the
     * handler thread, after any tasks already queued.
     */
    public void stop() {
        TelephonyManager telephonyManager = this.telephonyManager;
        if (handler != null && handlerThread.isAlive()) {
            handler.post(new ServiceStateUnregistrar(this, telephonyManager));
        }
    }
}
