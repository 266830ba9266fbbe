/*
 * Forwards capability changes on networks to its NetworkStateLiveData. If the connectivity manager
 * still reports info for the network, it reruns the owner's service-state handling with the last
 * stored ServiceState. It does nothing until one has arrived.
 */
package app.network.monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.network.monitor.NetworkStateLiveData.Companion.handleServiceState

// Get notifications when data network is changed.
class ConnectivityCallback : ConnectivityManager.NetworkCallback {

    private val owner: NetworkStateLiveData

    constructor(owner: NetworkStateLiveData ) {
        this.owner = owner
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)

        if (owner.connectivityManager?.getNetworkInfo(network) != null) {
            // The with block brings the companion's extension into scope, so handleServiceState
            // runs with owner as its receiver.
            owner.serviceState?.let { with(NetworkStateLiveData) { owner.handleServiceState(it) } }
        }
    }
}
