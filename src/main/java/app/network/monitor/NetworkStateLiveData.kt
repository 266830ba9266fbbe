/*
 * Keeps a single NetworkUiState up to date from telephony and connectivity events and publishes it
 * to observers. While it has active observers, three sources call handleServiceState: a phone
 * state listener, a ConnectivityCallback and a connectivity broadcast. The listener stores each
 * ServiceState it receives, and the other two reuse that stored state. handleServiceState works
 * out the NR state, first through the regex matcher and then by reading a registration info
 * parcel. It then chooses a subtype and calls updateNetworkState, which fills the shared state and
 * sets it as the value. onInactive undoes what onActive registered.
 */
package app.network.monitor

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.telephony.AccessNetworkConstants
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.network.state.NetworkType
import app.network.state.NetworkUiState
import app.permission.AppPermissionChecker
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.util.Utils

class NetworkStateLiveData : LiveData<NetworkUiState> {
    /**
     * Holds the latest ServiceState from the listener. The receiver and ConnectivityCallback only
     * refresh once this is non-null.
     */
    var serviceState: ServiceState? = null
    private val nrStateFallback: NrStateFallback?
    private val permissionChecker: AppPermissionChecker
    private val networkUiState: NetworkUiState
    private val context: Context
    private val deviceSdk: DeviceSdk
    private val telephonyManager: TelephonyManager?
    private val nrStateRegexMatcher: NrStateRegexMatcher
    /**
     * Set only when onActive registered a callback, and it is checked for null before
     * unregistering.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    val connectivityManager: ConnectivityManager?
    private val wifiManager: WifiManager?
    private val nrStateRegex = "(?<=nrState=)(.*?)(?=\\W)"
    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only broadcasts that carry a NetworkInfo extra trigger a refresh, and only after a
            // ServiceState has been stored.
            if (intent?.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO) != null) {
                serviceState?.let { handleServiceState(it) }
            }
        }
    }

    private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        @SuppressLint("NewApi")
        override fun onServiceStateChanged(serviceState: ServiceState?) {
            super.onServiceStateChanged(serviceState)
            if (serviceState != null) {
                // The state is stored before it is handled, so later connectivity events repeat
                // this evaluation with the same ServiceState.
                this@NetworkStateLiveData.serviceState = serviceState
                handleServiceState(serviceState)
            }
        }
    }

    constructor(
        context: Context,
        telephonyManager: TelephonyManager?,
        connectivityManager: ConnectivityManager?,
        wifiManager: WifiManager?,
        nrStateRegexMatcher: NrStateRegexMatcher,
        deviceSdk: DeviceSdk,
        networkUiState: NetworkUiState,
        permissionChecker: AppPermissionChecker,
        nrStateFallback: NrStateFallback?
    ) {
        this.context = context
        this.telephonyManager = telephonyManager
        this.connectivityManager = connectivityManager
        this.wifiManager = wifiManager
        this.nrStateRegexMatcher = nrStateRegexMatcher
        this.deviceSdk = deviceSdk
        this.networkUiState = networkUiState
        this.permissionChecker = permissionChecker
        this.nrStateFallback = nrStateFallback
    }



    @SuppressLint("NewApi")
    override fun onActive() {
        // The two listen flags are separate bits, so their sum is the same as their bitwise or.
        telephonyManager?.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_SERVICE_STATE + PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is registered only when ACCESS_NETWORK_STATE is granted. Its request
            // matches internet-capable networks, so capability changes on those networks reach
            // ConnectivityCallback.
            if (permissionChecker.arePermissionsGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                networkCallback = ConnectivityCallback(this)
                val request: NetworkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            }
        }

        // The connectivity broadcast is registered whatever the SDK level or permission, and
        // onInactive always unregisters it.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(connectivityReceiver, filter)
    }


    @SuppressLint("NewApi")
    override fun onInactive() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (permissionChecker.arePermissionsGranted(Manifest.permission.ACCESS_NETWORK_STATE) && networkCallback != null) {
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            }
        }
        context.unregisterReceiver(connectivityReceiver)
    }


    @SuppressLint("MissingPermission")
    fun updateNetworkState(carrierName: String, dataNetworkType: Int) {
        val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        when (activeNetworkInfo?.state) {
            NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTED -> {
                // A connected network that is neither Wi-Fi nor mobile leaves type, connectionType
                // and networkSubtype unchanged from the previous update.
                if (activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                    networkUiState.setType(NetworkType.WIFI)
                    networkUiState.connectionType = ConnectivityManager.TYPE_WIFI
                    networkUiState.networkSubtype = -1
                } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    networkUiState.setType(NetworkType.MOBILE)
                    networkUiState.connectionType = ConnectivityManager.TYPE_MOBILE
                    networkUiState.networkSubtype = activeNetworkInfo.subtype
                }
            }
            else -> {
                networkUiState.setType(NetworkType.NONE)
                networkUiState.connectionType = -1
                networkUiState.networkSubtype = -1
            }
        }
        // Suppose a mobile network has subtype 13 and dataNetworkType is 20: the subtype ends up
        // as 20. With no active network and a value of 20, the type is NONE but the subtype is
        // still 20. A value of -1 keeps the subtype chosen above.
        if (dataNetworkType > -1) {
            networkUiState.networkSubtype = dataNetworkType
        }

        if (wifiManager != null) {
            val wifiInfo = wifiManager.connectionInfo
            val ssid = wifiInfo.ssid
            // Surrounding quotes are stripped, so "\"Home\"" becomes "Home". A null SSID becomes
            // an empty string.
            networkUiState.ssid = (ssid ?: "").replace("\"", "")
        }
        networkUiState.carrierName = carrierName
        // The same NetworkUiState instance is mutated and reassigned each time, so observers
        // always receive one shared object.
        value = networkUiState
    }



    companion object {
        @SuppressLint("NewApi")
        fun NetworkStateLiveData.handleServiceState(serviceState: ServiceState) {
            var nrState: Int? = nrStateRegexMatcher.matchNrState(serviceState, nrStateRegex)

            // The parcel fallback runs only when the regex gives null or a negative value, a
            // callback is set and the platform has registration infos (R and later).
            if (!(nrState != null && nrState >= 0)) {
                if (nrStateFallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Resetting to null means a negative regex result is dropped even when no
                    // registration entry matches.
                    nrState = null
                    // Only the first entry with the WWAN transport and the packet-switched domain bit
                    // set is read; the loop stops after it.
                    for (regInfo in serviceState.networkRegistrationInfoList) {
                        if (regInfo.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                            (regInfo.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0) {
                            // Read nrState from the parcelled registration info of the first matching entry
                            val parcel = Parcel.obtain()
                            try {
                                regInfo.writeToParcel(parcel, 1)
                                parcel.setDataPosition(0)
                                // These values are read and discarded, in the order writeToParcel
                                // writes them, to reach the int taken as nrState. If the read
                                // sequence differs from the written layout, a different value is
                                // taken or an exception is thrown.
                                parcel.readInt()
                                parcel.readInt()
                                parcel.readInt()
                                parcel.readInt()
                                parcel.readInt()
                                parcel.readInt()
                                parcel.readBoolean()
                                parcel.readList(ArrayList<Int>(), Int::class.javaObjectType.classLoader)
                                parcel.readParcelable<CellIdentity>(
                                    CellIdentity::class.java.classLoader
                                )
                                parcel.readParcelable<Parcelable>(Any::class.java.classLoader)
                                parcel.readParcelable<Parcelable>(Any::class.java.classLoader)
                                nrState = parcel.readInt()
                            } catch (e: java.lang.Exception) {
                                // On any read failure, nrState is null, the parcel is recycled and
                                // the loop stops, so later entries are not tried.
                                nrState = null
                                parcel.recycle()
                                break
                            }
                            try {
                                // This trailing read only advances the parcel, and any error from
                                // it is ignored.
                                parcel.readString()
                            } catch (e: java.lang.Exception) {
                            }
                            // The parcel is returned to the pool here and must not be used after
                            // this point.
                            parcel.recycle()
                            break
                        }
                    }
                }
            }

            telephonyManager?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, a connected NR state forces the NR subtype whatever the data
                    // network type is.
                    if (nrState != null && nrState == NrStateRegexMatcher.ConnectionState.CONNECTED.value) {
                        val carrierName: String = Utils.carrierName(it)
                        updateNetworkState(carrierName, TelephonyManager.NETWORK_TYPE_NR)
                    } else {
                        // Without phone-state permission, -1 is passed, so the subtype stays as
                        // derived from the active network info.
                        if (permissionChecker.hasPhoneStatePermission()) {
                            val carrierName: String = Utils.carrierName(it)
                            val dataNetworkType = it.dataNetworkType
                            updateNetworkState(carrierName, dataNetworkType)
                        } else {
                            val carrierName: String = Utils.carrierName(it)
                            updateNetworkState(carrierName, -1)
                        }
                    }
                } else {
                    val carrierName: String = Utils.carrierName(it)
                    // Before Q, networkType is read with no permission check, and the NR state
                    // does not affect the result.
                    val dataNetworkType = it.networkType
                    updateNetworkState(carrierName, dataNetworkType)
                }
            }
        }
    }


}
