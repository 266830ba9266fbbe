/*
 * Reads the active network from ConnectivityManager, guarded by the network-state permission and a
 * null check on the manager. getNetworkType reduces the result to a type/subtype pair, with -1/-1
 * for no network, which NetworkPollTask compares between polls. isConnected gives a yes/no answer
 * over the same reading.
 */
package i.c.a.a.network;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sdk.core.data.collection.permission.NetworkStatePermission;

/**
 * Results depend on the network-state permission. When it is not granted, this behaves as if there were
 * no network.
 */
public class NetworkStateProvider {
    public final ConnectivityManager connectivityManager;

    public final NetworkStatePermission permission;

    public NetworkStateProvider(NetworkStatePermission permission, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.permission = permission;
    }

    @SuppressLint("MissingPermission")
    public NetworkInfo getNetworkInfo() {
        // A missing manager is treated like a denied permission and returns null instead of
        // throwing.
        if (!permission.isGranted() || connectivityManager == null) {
            return null;
        }

        return connectivityManager.getActiveNetworkInfo();
    }

    public NetworkTypeInfo getNetworkType() {
        NetworkInfo activeNetworkInfo = getNetworkInfo();
        if (activeNetworkInfo != null) {
            return new NetworkTypeInfo(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
        } else {
            // -1/-1 also covers a denied permission, so the poller sees it the same as having no
            // network.
            return new NetworkTypeInfo(-1, -1);
        }
    }

    public boolean isConnected() {
        if (!permission.isGranted()) {
            return false;
        }
        NetworkInfo networkInfo = getNetworkInfo();
        // False when there is no active network, and also when one exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }


}
