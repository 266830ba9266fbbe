/*
 * Defines the snapshot sections: data classes whose toJsonString serialises every field into one
 * flat JSON object through jsonOf, plus alias getters. Keys are the field names in snake case,
 * except for DataSettings, which uses upper case. TrafficStats alone also parses, zipping one
 * fixed key list with its 25 values in both directions, so key order and constructor order must
 * agree.
 */
package app.data.model

import org.json.JSONException
import org.json.JSONObject

// The sections of a CoreResultItem. Each toJsonString writes the keys CoreResultParser reads; a null
// value is left out. The second names in each class are those DeviceSnapshotMapper reads.

internal fun jsonOf(vararg pairs: Pair<String, Any?>): String =
    JSONObject().apply { pairs.forEach { putOpt(it.first, it.second) } }.toString()

/**
 * Only whether location is enabled, nullable; unlike the other sections it has neither
 * toJsonString nor aliases.
 */
data class LocationSettings(val enabled: Boolean?)

/**
 * Registration state of the network. isManual and isRoaming are non-null, so their keys are always
 * written, while the other eight keys may be missing.
 */
data class ServiceState(
    val isManual: Boolean,
    val operatorAlphaLong: String?,
    val operatorNumeric: String?,
    val isRoaming: Boolean,
    val state: Int?,
    val isUsingCarrierAggregation: Boolean?,
    val serviceStateContent: String?,
    val cellBandwidths: String?,
    val serviceStateUpdateTime: Long?,
    val networkRegistrationInfo: String?
) {
    // Text fields such as serviceStateContent and networkRegistrationInfo are written as escaped
    // JSON strings, even if they hold JSON; e.g. isManual false with state null writes is_manual
    // but no state key.
    fun toJsonString() = jsonOf("is_manual" to isManual, "operator_alpha_long" to operatorAlphaLong, "operator_numeric" to operatorNumeric, "is_roaming" to isRoaming, "state" to state, "is_using_carrier_aggregation" to isUsingCarrierAggregation, "service_state_content" to serviceStateContent, "cell_bandwidths" to cellBandwidths, "service_state_update_time" to serviceStateUpdateTime, "network_registration_info" to networkRegistrationInfo)
    // Aliases return their field unchanged; roaming is the non-null Boolean, and stringValue is
    // the raw content text.
    val operatorNum get() = operatorNumeric
    val roaming get() = isRoaming
    val stringValue get() = serviceStateContent
    val updateTime get() = serviceStateUpdateTime
}

/**
 * Permission results as Ints; three are non-null and always written, while
 * hasAccessBackgroundLocation may be null.
 */
data class PermissionState(
    val hasReadPhoneState: Int,
    val hasFineLocation: Int,
    val hasCoarseLocation: Int,
    val hasAccessBackgroundLocation: Int?
) {
    /**
     * E.g. a null hasAccessBackgroundLocation gives an object with three keys only.
     */
    fun toJsonString() = jsonOf("has_read_phone_state" to hasReadPhoneState, "has_fine_location" to hasFineLocation, "has_coarse_location" to hasCoarseLocation, "has_access_background_location" to hasAccessBackgroundLocation)
    /**
     * Aliases drop the has prefix and return the same Int.
     */
    val readPhoneState get() = hasReadPhoneState
    val fineLocation get() = hasFineLocation
    val coarseLocation get() = hasCoarseLocation
    val backgroundLocation get() = hasAccessBackgroundLocation
}

/**
 * A location fix in which every field is nullable, so an all-null instance writes {}; it has no
 * aliases.
 */
data class LocationInfo(
    val altitude: Double?,
    val latitude: Double?,
    val longitude: Double?,
    val accuracy: Double?,
    val age: Long?,
    val mockingEnabled: Boolean?,
    val speed: Double?,
    val time: Long?,
    val provider: String?
) {
    /**
     * A NaN or infinite Double here makes JSONObject throw JSONException, which propagates out of
     * toJsonString.
     */
    fun toJsonString() = jsonOf("altitude" to altitude, "latitude" to latitude, "longitude" to longitude, "accuracy" to accuracy, "age" to age, "mocking_enabled" to mockingEnabled, "speed" to speed, "time" to time, "provider" to provider)
}

/**
 * One subscription's details, all nullable; mccmncList and networkId are text, while the slot and
 * card indices are Ints.
 */
data class SubscriptionInfo(
    val activeCount: Int?,
    val carrierName: String?,
    val dataRoaming: Int?,
    val displayName: String?,
    val subscriptionId: Int?,
    val isDataSim: Boolean?,
    val isDefaultSim: Boolean?,
    val isSmsSim: Boolean?,
    val isVoiceSim: Boolean?,
    val mccmncList: String?,
    val networkId: String?,
    val slotIndex: Int?,
    val cardId: Int?,
    val isEmbedded: Boolean?,
    val activeDataId: Int?
) {
    /**
     * Up to fifteen keys; e.g. only subscriptionId 1 set writes {"subscription_id":1}.
     */
    fun toJsonString() = jsonOf("active_count" to activeCount, "carrier_name" to carrierName, "data_roaming" to dataRoaming, "display_name" to displayName, "subscription_id" to subscriptionId, "is_data_sim" to isDataSim, "is_default_sim" to isDefaultSim, "is_sms_sim" to isSmsSim, "is_voice_sim" to isVoiceSim, "mccmnc_list" to mccmncList, "network_id" to networkId, "slot_index" to slotIndex, "card_id" to cardId, "is_embedded" to isEmbedded, "active_data_id" to activeDataId)
    /**
     * id returns subscriptionId; this class's networkId field is distinct from NetworkState's
     * networkId alias.
     */
    val id get() = subscriptionId
}

/**
 * Telephony state. callState, dataActivity, dataState and isNetworkRoaming are non-null and always
 * written, and the other twelve fields are optional.
 */
data class NetworkState(
    val callState: Int,
    val dataActivity: Int,
    val dataState: Int,
    val isNetworkRoaming: Boolean,
    val networkOperator: String?,
    val simOperator: String?,
    val networkOperatorName: String?,
    val simOperatorName: String?,
    val networkType: Int?,
    val voiceNetworkType: Int?,
    val activeModemCount: Int?,
    val supportedModemCount: Int?,
    val isDataCapable: Boolean?,
    val isDataConnectionAllowed: Boolean?,
    val dataDisabledReasons: String?,
    val capabilitySlicingSupported: Boolean?
) {
    /**
     * Up to sixteen keys, four of them always present; dataDisabledReasons is written as a string.
     */
    fun toJsonString() = jsonOf("call_state" to callState, "data_activity" to dataActivity, "data_state" to dataState, "is_network_roaming" to isNetworkRoaming, "network_operator" to networkOperator, "sim_operator" to simOperator, "network_operator_name" to networkOperatorName, "sim_operator_name" to simOperatorName, "network_type" to networkType, "voice_network_type" to voiceNetworkType, "active_modem_count" to activeModemCount, "supported_modem_count" to supportedModemCount, "is_data_capable" to isDataCapable, "is_data_connection_allowed" to isDataConnectionAllowed, "data_disabled_reasons" to dataDisabledReasons, "capability_slicing_supported" to capabilitySlicingSupported)
    /**
     * networkId and networkIdSim return networkOperator and simOperator, networkName and
     * networkNameSim the two operator names, and the Int aliases the type codes.
     */
    val networkId get() = networkOperator
    val networkIdSim get() = simOperator
    val networkName get() = networkOperatorName
    val networkNameSim get() = simOperatorName
    val networkTypeInt get() = networkType
    val voiceNetworkTypeInt get() = voiceNetworkType
}

/**
 * Data toggles and the preferred network mode; unlike the other sections, its JSON keys are upper
 * case.
 */
data class DataSettings(
    val isDataEnabled: Boolean?,
    val preferredNetworkMode: Int?,
    val isAdaptiveConnectivityEnabled: Boolean?
) {
    /**
     * E.g. isDataEnabled true with the others null writes {"IS_DATA_ENABLED":true}.
     */
    fun toJsonString() = jsonOf("IS_DATA_ENABLED" to isDataEnabled, "PREFERRED_NETWORK_MODE" to preferredNetworkMode, "IS_ADAPTIVE_CONNECTIVITY_ENABLED" to isAdaptiveConnectivityEnabled)
    /**
     * Aliases drop the is prefix; preferredNetworkMode has none.
     */
    val dataEnabled get() = isDataEnabled
    val adaptiveConnectivityEnabled get() = isAdaptiveConnectivityEnabled
}

/**
 * Power and standby flags plus the standby bucket number. It has no aliases, and CoreResultItem
 * exposes it as systemStatus and as appStandbyInfo.
 */
data class AppStandbyInfo(
    val foregroundAppProcess: Boolean?,
    val isDeviceIdle: Boolean?,
    val isPowerSaveMode: Boolean?,
    val isAppInactive: Boolean?,
    val appStandbyBucket: Int?
) {
    /**
     * Five optional keys; an all-null instance writes {}.
     */
    fun toJsonString() = jsonOf("foreground_app_process" to foregroundAppProcess, "is_device_idle" to isDeviceIdle, "is_power_save_mode" to isPowerSaveMode, "is_app_inactive" to isAppInactive, "app_standby_bucket" to appStandbyBucket)
}

/**
 * Connected Wi-Fi and scan details; frequency and freq are separate fields with separate keys, and
 * ip holds the address as an Int.
 */
data class WifiInfo(
    val bssid: String?,
    val frequency: Int?,
    val ssid: String?,
    val isHiddenSsid: Boolean?,
    val linkPsd: Int?,
    val rssi: Int?,
    val macAddress: String?,
    val ip: Int?,
    val supplicantState: String?,
    val capabilities: String?,
    val centerFq0: Int?,
    val centerFq1: Int?,
    val channelWidth: Int?,
    val freq: Int?,
    val is80211mcResponder: Boolean?,
    val isPasspoint: Boolean?,
    val level: Int?,
    val operatorName: String?,
    val venueName: String?,
    val scanAge: Long?,
    val wifiOn: Boolean?
) {
    /**
     * Twenty-one keys, including center_fq_0 and center_fq_1 with a digit after the underscore;
     * every field is nullable.
     */
    fun toJsonString() = jsonOf("bssid" to bssid, "frequency" to frequency, "ssid" to ssid, "is_hidden_ssid" to isHiddenSsid, "link_psd" to linkPsd, "rssi" to rssi, "mac_address" to macAddress, "ip" to ip, "supplicant_state" to supplicantState, "capabilities" to capabilities, "center_fq_0" to centerFq0, "center_fq_1" to centerFq1, "channel_width" to channelWidth, "freq" to freq, "is_80211mc_responder" to is80211mcResponder, "is_passpoint" to isPasspoint, "level" to level, "operator_name" to operatorName, "venue_name" to venueName, "scan_age" to scanAge, "wifi_on" to wifiOn)
    /**
     * linkSpeed returns linkPsd, fq returns freq rather than frequency, and ipAddress returns ip.
     */
    val hiddenSsid get() = isHiddenSsid
    val linkSpeed get() = linkPsd
    val ipAddress get() = ip
    val fq get() = freq
    val is80211mc get() = is80211mcResponder
    val passpoint get() = isPasspoint
}

/**
 * DHCP addresses and lease duration as Ints; only dhcpIp and leaseDur have aliases.
 */
data class DhcpInfo(
    val dns1: Int?,
    val dns2: Int?,
    val gateway: Int?,
    val dhcpIp: Int?,
    val leaseDur: Int?,
    val netmask: Int?,
    val serverAddress: Int?
) {
    /**
     * dhcpIp is written as dhcp_ip and leaseDur as lease_dur; the address fields keep their short
     * names as keys.
     */
    fun toJsonString() = jsonOf("dns1" to dns1, "dns2" to dns2, "gateway" to gateway, "dhcp_ip" to dhcpIp, "lease_dur" to leaseDur, "netmask" to netmask, "server_address" to serverAddress)
    /**
     * ip here is dhcpIp, a different field from WifiInfo's ip.
     */
    val ip get() = dhcpIp
    val leaseDuration get() = leaseDur
}

/**
 * Capability and transport flags of a network plus link bandwidth in kbps: 29 Booleans and two
 * Ints, all nullable.
 */
data class NetworkCapabilities(
    val isCaptivePortal: Boolean?,
    val isCbsReachable: Boolean?,
    val isDunEmergencyReachable: Boolean?,
    val isEimsEmergencyReachable: Boolean?,
    val isRunningForeground: Boolean?,
    val isFotaReachable: Boolean?,
    val isIaReachable: Boolean?,
    val isImsReachable: Boolean?,
    val isInternetReachable: Boolean?,
    val isMmsReachable: Boolean?,
    val isNotCongested: Boolean?,
    val isNotMetered: Boolean?,
    val isNotRestricted: Boolean?,
    val isNotRoaming: Boolean?,
    val isNotSuspended: Boolean?,
    val isNotVpn: Boolean?,
    val isRcsReachable: Boolean?,
    val isSuplReachable: Boolean?,
    val isTrusted: Boolean?,
    val isValidated: Boolean?,
    val isWifiP2pReachable: Boolean?,
    val isXcapReachable: Boolean?,
    val isTransportBluetooth: Boolean?,
    val isTransportCellular: Boolean?,
    val isTransportEthernet: Boolean?,
    val isTransportLowpan: Boolean?,
    val isTransportVpn: Boolean?,
    val isTransportWifi: Boolean?,
    val isTransportWifiAware: Boolean?,
    val upstreamBandwidthKbps: Int?,
    val downstreamBandwidthKbps: Int?
) {
    /**
     * Each key must match what CoreResultParser reads character for character, case included, so
     * no key can be renamed here alone.
     */
    fun toJsonString() = jsonOf("is_captive_portal" to isCaptivePortal, "is_cbs_reachable" to isCbsReachable, "is_dun_emergency_reachable" to isDunEmergencyReachable, "is_eims_emergencyReachable" to isEimsEmergencyReachable, "is_running_foreground" to isRunningForeground, "is_fota_reachable" to isFotaReachable, "is_ia_reachable" to isIaReachable, "is_ims_reachable" to isImsReachable, "is_internet_reachable" to isInternetReachable, "is_mms_reachable" to isMmsReachable, "is_not_congested" to isNotCongested, "is_not_metered" to isNotMetered, "is_not_restricted" to isNotRestricted, "is_not_roaming" to isNotRoaming, "is_not_suspended" to isNotSuspended, "is_not_vpn" to isNotVpn, "is_rcs_reachable" to isRcsReachable, "is_supl_reachable" to isSuplReachable, "is_trusted" to isTrusted, "is_validated" to isValidated, "is_wifi_p2p_reachable" to isWifiP2pReachable, "is_xcap_reachable" to isXcapReachable, "is_transport_bluetooth" to isTransportBluetooth, "is_transport_cellular" to isTransportCellular, "is_transport_ethernet" to isTransportEthernet, "is_transport_lowpan" to isTransportLowpan, "is_transport_vpn" to isTransportVpn, "is_transport_wifi" to isTransportWifi, "is_transport_wifi_aware" to isTransportWifiAware, "upstream_bandwidth_kbps" to upstreamBandwidthKbps, "downstream_bandwidth_kbps" to downstreamBandwidthKbps)
    /**
     * Reachability aliases end in Available (e.g. dunAvailable is isDunEmergencyReachable),
     * foregroundApps is isRunningForeground, the rest drop is, and the bandwidths have none.
     */
    val captivePortal get() = isCaptivePortal
    val cbsAvailable get() = isCbsReachable
    val dunAvailable get() = isDunEmergencyReachable
    val eimsAvailable get() = isEimsEmergencyReachable
    val foregroundApps get() = isRunningForeground
    val fotaAvailable get() = isFotaReachable
    val iaAvailable get() = isIaReachable
    val imsAvailable get() = isImsReachable
    val internetAvailable get() = isInternetReachable
    val mmsAvailable get() = isMmsReachable
    val rcsAvailable get() = isRcsReachable
    val suplAvailable get() = isSuplReachable
    val wifiP2pAvailable get() = isWifiP2pReachable
    val xcapAvailable get() = isXcapReachable
    val notCongested get() = isNotCongested
    val notMetered get() = isNotMetered
    val notRestricted get() = isNotRestricted
    val notRoaming get() = isNotRoaming
    val notSuspended get() = isNotSuspended
    val notVpn get() = isNotVpn
    val trusted get() = isTrusted
    val validated get() = isValidated
    val transportBluetooth get() = isTransportBluetooth
    val transportCellular get() = isTransportCellular
    val transportEthernet get() = isTransportEthernet
    val transportLowpan get() = isTransportLowpan
    val transportVpn get() = isTransportVpn
    val transportWifi get() = isTransportWifi
    val transportWifiAware get() = isTransportWifiAware
}

/**
 * Battery readings, each stored and written exactly as received, with no percentage or unit
 * conversion done here.
 */
data class BatteryInfo(
    val currentBatteryLevel: Int?,
    val currentBatteryScale: Int?,
    val currentBatteryPlugged: Int?,
    val currentBatteryStatus: Int?,
    val currentBatteryTechnology: String?,
    val currentBatteryTemperature: Int?,
    val currentBatteryHealth: Int?,
    val currentBatteryVoltage: Int?,
    val currentBatteryPresent: Boolean?
) {
    /**
     * Keys keep the current_battery_ prefix, e.g. current_battery_level for currentBatteryLevel.
     */
    fun toJsonString() = jsonOf("current_battery_level" to currentBatteryLevel, "current_battery_scale" to currentBatteryScale, "current_battery_plugged" to currentBatteryPlugged, "current_battery_status" to currentBatteryStatus, "current_battery_technology" to currentBatteryTechnology, "current_battery_temperature" to currentBatteryTemperature, "current_battery_health" to currentBatteryHealth, "current_battery_voltage" to currentBatteryVoltage, "current_battery_present" to currentBatteryPresent)
    /**
     * Aliases drop the currentBattery prefix and return the same values.
     */
    val level get() = currentBatteryLevel
    val scale get() = currentBatteryScale
    val health get() = currentBatteryHealth
    val plugged get() = currentBatteryPlugged
    val status get() = currentBatteryStatus
    val technology get() = currentBatteryTechnology
    val temperature get() = currentBatteryTemperature
    val voltage get() = currentBatteryVoltage
    val present get() = currentBatteryPresent
}

/**
 * Identity and signal values of a GSM cell; every field is nullable and kept as received.
 */
data class GsmCellInfo(
    val gsmCid: Int?,
    val gsmLac: Int?,
    val gsmMcc: Int?,
    val gsmMnc: Int?,
    val gsmArfcn: Int?,
    val gsmBsic: Int?,
    val gsmAsu: Int?,
    val gsmDbm: Int?,
    val gsmLevel: Int?
) {
    /**
     * Fields and keys both carry the gsm prefix, e.g. gsmCid is written as gsm_cid.
     */
    fun toJsonString() = jsonOf("gsm_cid" to gsmCid, "gsm_lac" to gsmLac, "gsm_mcc" to gsmMcc, "gsm_mnc" to gsmMnc, "gsm_arfcn" to gsmArfcn, "gsm_bsic" to gsmBsic, "gsm_asu" to gsmAsu, "gsm_dbm" to gsmDbm, "gsm_level" to gsmLevel)
    /**
     * Aliases drop the gsm prefix, so cid, lac, mcc and mnc share their names with the WCDMA
     * section's aliases.
     */
    val cid get() = gsmCid
    val lac get() = gsmLac
    val mcc get() = gsmMcc
    val mnc get() = gsmMnc
    val arfcn get() = gsmArfcn
    val bsic get() = gsmBsic
    val asu get() = gsmAsu
    val dbm get() = gsmDbm
    val level get() = gsmLevel
}

/**
 * LTE cell identity, signal and connection status; the constructor lists lteMnc before lteMcc, so
 * positional construction must follow that order.
 */
data class LteCellInfo(
    val lteCi: Int?,
    val ltePci: Int?,
    val lteTac: Int?,
    val lteMnc: Int?,
    val lteMcc: Int?,
    val lteEarfcn: Int?,
    val lteAsu: Int?,
    val lteDbm: Int?,
    val lteLevel: Int?,
    val lteRsrq: Int?,
    val lteRssnr: Int?,
    val lteTimingAdvance: Int?,
    val lteCellInfoConnectionStatus: Int?
) {
    /**
     * Keys follow constructor order; an unknown reading such as a null lteTimingAdvance adds no
     * key.
     */
    fun toJsonString() = jsonOf("lte_ci" to lteCi, "lte_pci" to ltePci, "lte_tac" to lteTac, "lte_mnc" to lteMnc, "lte_mcc" to lteMcc, "lte_earfcn" to lteEarfcn, "lte_asu" to lteAsu, "lte_dbm" to lteDbm, "lte_level" to lteLevel, "lte_rsrq" to lteRsrq, "lte_rssnr" to lteRssnr, "lte_timing_advance" to lteTimingAdvance, "lte_cell_info_connection_status" to lteCellInfoConnectionStatus)
    /**
     * Aliases drop the lte prefix; connectionStatus returns lteCellInfoConnectionStatus.
     */
    val ci get() = lteCi
    val pci get() = ltePci
    val tac get() = lteTac
    val mcc get() = lteMcc
    val mnc get() = lteMnc
    val earfcn get() = lteEarfcn
    val asu get() = lteAsu
    val rsrq get() = lteRsrq
    val rssnr get() = lteRssnr
    val dbm get() = lteDbm
    val level get() = lteLevel
    val timingAdvance get() = lteTimingAdvance
    val connectionStatus get() = lteCellInfoConnectionStatus
}

/**
 * CDMA base-station identity, position and CDMA/EVDO signal values, all Ints, unlike
 * LocationInfo's Double latitude and longitude.
 */
data class CdmaCellInfo(
    val cdmaBsid: Int?,
    val cdmaSysId: Int?,
    val cdmaNetId: Int?,
    val cdmaLat: Int?,
    val cdmaLng: Int?,
    val cdmaAsu: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val cdmaLevel: Int?,
    val cdmaEvdoDbm: Int?,
    val cdmaEvdoEcio: Int?,
    val cdmaEvdoLevel: Int?,
    val cdmaEvdoSnr: Int?
) {
    /**
     * Thirteen optional keys, each the field name in snake case, e.g. cdmaEvdoSnr becomes
     * cdma_evdo_snr.
     */
    fun toJsonString() = jsonOf("cdma_bsid" to cdmaBsid, "cdma_sys_id" to cdmaSysId, "cdma_net_id" to cdmaNetId, "cdma_lat" to cdmaLat, "cdma_lng" to cdmaLng, "cdma_asu" to cdmaAsu, "cdma_dbm" to cdmaDbm, "cdma_ecio" to cdmaEcio, "cdma_level" to cdmaLevel, "cdma_evdo_dbm" to cdmaEvdoDbm, "cdma_evdo_ecio" to cdmaEvdoEcio, "cdma_evdo_level" to cdmaEvdoLevel, "cdma_evdo_snr" to cdmaEvdoSnr)
    /**
     * Aliases drop the cdma prefix, giving evdoDbm, evdoEcio and evdoSnr, the same names
     * SignalStrengthInfo uses for its own separate fields.
     */
    val bsid get() = cdmaBsid
    val sysId get() = cdmaSysId
    val netId get() = cdmaNetId
    val lat get() = cdmaLat
    val lng get() = cdmaLng
    val asu get() = cdmaAsu
    val dbm get() = cdmaDbm
    val ecio get() = cdmaEcio
    val level get() = cdmaLevel
    val evdoDbm get() = cdmaEvdoDbm
    val evdoEcio get() = cdmaEvdoEcio
    val evdoLevel get() = cdmaEvdoLevel
    val evdoSnr get() = cdmaEvdoSnr
}

/**
 * WCDMA cell identity and signal; the three signal fields carry a csWcdma prefix instead of wcdma.
 */
data class WcdmaCellInfo(
    val wcdmaCid: Int?,
    val wcdmaLac: Int?,
    val wcdmaMcc: Int?,
    val wcdmaMnc: Int?,
    val wcdmaPsc: Int?,
    val wcdmaUarfcn: Int?,
    val csWcdmaAsu: Int?,
    val csWcdmaDbm: Int?,
    val csWcdmaLevel: Int?
) {
    /**
     * Keys follow the fields, so the signal keys start with cs_wcdma_, e.g. cs_wcdma_dbm.
     */
    fun toJsonString() = jsonOf("wcdma_cid" to wcdmaCid, "wcdma_lac" to wcdmaLac, "wcdma_mcc" to wcdmaMcc, "wcdma_mnc" to wcdmaMnc, "wcdma_psc" to wcdmaPsc, "wcdma_uarfcn" to wcdmaUarfcn, "cs_wcdma_asu" to csWcdmaAsu, "cs_wcdma_dbm" to csWcdmaDbm, "cs_wcdma_level" to csWcdmaLevel)
    /**
     * Aliases drop either prefix, so asu, dbm and level return the csWcdma fields.
     */
    val cid get() = wcdmaCid
    val lac get() = wcdmaLac
    val mcc get() = wcdmaMcc
    val mnc get() = wcdmaMnc
    val psc get() = wcdmaPsc
    val uarfcn get() = wcdmaUarfcn
    val asu get() = csWcdmaAsu
    val dbm get() = csWcdmaDbm
    val level get() = csWcdmaLevel
}

/**
 * The SIM's carrier ID and name plus the specific carrier ID and name, all nullable.
 */
data class CarrierInfo(
    val simCarrierId: Int?,
    val simCarrierName: String?,
    val simSpecificCarrierId: Int?,
    val simSpecificCarrierName: String?
) {
    /**
     * Up to four keys, each the field name in snake case.
     */
    fun toJsonString() = jsonOf("sim_carrier_id" to simCarrierId, "sim_carrier_name" to simCarrierName, "sim_specific_carrier_id" to simSpecificCarrierId, "sim_specific_carrier_name" to simSpecificCarrierName)
    /**
     * Aliases drop the sim prefix.
     */
    val carrierId get() = simCarrierId
    val carrierName get() = simCarrierName
    val specificCarrierId get() = simSpecificCarrierId
    val specificCarrierName get() = simSpecificCarrierName
}

/**
 * LTE signal values whose names end in Reflection; CoreResultItem stores the section as
 * lteReflection and exposes it as lteSignalInfo.
 */
data class LteSignalInfo(
    val lteRsrpReflection: Int?,
    val lteRsrqReflection: Int?,
    val lteRssnrReflection: Int?,
    val lteCqiReflection: Int?
) {
    /**
     * Keys end in _reflection, e.g. lte_cqi_reflection; the aliases rsrp, rsrq, rssnr and cqi drop
     * both the prefix and the suffix.
     */
    fun toJsonString() = jsonOf("lte_rsrp_reflection" to lteRsrpReflection, "lte_rsrq_reflection" to lteRsrqReflection, "lte_rssnr_reflection" to lteRssnrReflection, "lte_cqi_reflection" to lteCqiReflection)
    val rsrp get() = lteRsrpReflection
    val rsrq get() = lteRsrqReflection
    val rssnr get() = lteRssnrReflection
    val cqi get() = lteCqiReflection
}

/**
 * Whether the screen is on and whether it is locked; both are nullable, so either key may be
 * missing.
 */
data class ScreenState(
    val isScreenOn: Boolean?,
    val isScreenLocked: Boolean?
) {
    /**
     * E.g. isScreenOn true with isScreenLocked null writes {"is_screen_on":true}.
     */
    fun toJsonString() = jsonOf("is_screen_on" to isScreenOn, "is_screen_locked" to isScreenLocked)
    val screenOn get() = isScreenOn
    val screenLocked get() = isScreenLocked
}

/**
 * eSIM state: an enabled flag, the OS version text and the card ID of the default eUICC.
 */
data class EsimInfo(
    val esimIsEnabled: Boolean?,
    val esimOsVersion: String?,
    val esimCardIdForDefaultEuicc: Int?
) {
    /**
     * Keys start with esim_, while the aliases reorder the name, e.g. isEsimEnabled for
     * esimIsEnabled.
     */
    fun toJsonString() = jsonOf("esim_is_enabled" to esimIsEnabled, "esim_os_version" to esimOsVersion, "esim_card_id_for_default_euicc" to esimCardIdForDefaultEuicc)
    val isEsimEnabled get() = esimIsEnabled
    val osVersion get() = esimOsVersion
    val cardIdForDefaultEuicc get() = esimCardIdForDefaultEuicc
}

/**
 * Signal-strength values plus signalStrengthString and signalStrengthTime, with no aliases; its
 * cdma and evdo fields are separate from CdmaCellInfo's, despite the shared alias names.
 */
data class SignalStrengthInfo(
    val gsmBitErrorRate: Int?,
    val gsmSignalStrength: Int?,
    val cdmaDbm: Int?,
    val cdmaEcio: Int?,
    val evdoDbm: Int?,
    val evdoEcio: Int?,
    val evdoSnr: Int?,
    val signalStrengthString: String?,
    val signalStrengthTime: Long?
) {
    /**
     * Nine optional keys; signalStrengthString is written as a JSON string and not parsed.
     */
    fun toJsonString() = jsonOf("gsm_bit_error_rate" to gsmBitErrorRate, "gsm_signal_strength" to gsmSignalStrength, "cdma_dbm" to cdmaDbm, "cdma_ecio" to cdmaEcio, "evdo_dbm" to evdoDbm, "evdo_ecio" to evdoEcio, "evdo_snr" to evdoSnr, "signal_strength_string" to signalStrengthString, "signal_strength_time" to signalStrengthTime)
}

/**
 * Display network type, override type and update time, as Int codes and a Long.
 */
data class DisplayInfo(
    val displayNetworkTypeInt: Int?,
    val displayOverrideNetworkTypeInt: Int?,
    val displayNetworkTypeUpdateTime: Long?
) {
    /**
     * Keys repeat the field names in snake case, e.g. display_override_network_type_int.
     */
    fun toJsonString() = jsonOf("display_network_type_int" to displayNetworkTypeInt, "display_override_network_type_int" to displayOverrideNetworkTypeInt, "display_network_type_update_time" to displayNetworkTypeUpdateTime)
    /**
     * Aliases drop the display prefix and the Int suffix.
     */
    val networkType get() = displayNetworkTypeInt
    val overrideNetworkType get() = displayOverrideNetworkTypeInt
    val updateTime get() = displayNetworkTypeUpdateTime
}

/**
 * Last public IP text and its timestamp, plus lastPublicIps, a single String that nothing here
 * parses.
 */
data class PublicIpInfo(
    val lastPublicIp: String?,
    val lastPublicIpTimestamp: Long?,
    val lastPublicIps: String?
) {
    /**
     * Keys keep the last_public_ip prefix, and the aliases drop the last prefix.
     */
    fun toJsonString() = jsonOf("last_public_ip" to lastPublicIp, "last_public_ip_timestamp" to lastPublicIpTimestamp, "last_public_ips" to lastPublicIps)
    val publicIp get() = lastPublicIp
    /**
     * This timestamp is the IP reading's own, not CoreResultItem's snapshot timestamp.
     */
    val timestamp get() = lastPublicIpTimestamp
    val publicIps get() = lastPublicIps
}

/**
 * Physical channel configuration text with its timestamp; both are nullable.
 */
data class PhysicalChannelInfo(
    val physicalChannelConfigString: String?,
    val physicalChannelConfigTimestamp: Long?
) {
    /**
     * Up to two keys; configString is written as a JSON string, not parsed.
     */
    fun toJsonString() = jsonOf("physical_channel_config_string" to physicalChannelConfigString, "physical_channel_config_timestamp" to physicalChannelConfigTimestamp)
    val configString get() = physicalChannelConfigString
    val configTimestamp get() = physicalChannelConfigTimestamp
}

/** Data usage since boot and since the last snapshot, per interface. */
data class TrafficStats(
    val deltaTxBytesWifi: Long?,
    val deltaTxBytesCell: Long?,
    val deltaTxDropsWifi: Long?,
    val deltaTxDropsCell: Long?,
    val deltaInterval: Long?,
    val deltaTxPacketsWifi: Long?,
    val deltaTxPacketsCell: Long?,
    val deltaRxBytesWifi: Long?,
    val deltaRxBytesCell: Long?,
    val deltaRxDropsWifi: Long?,
    val deltaRxDropsCell: Long?,
    val deltaRxPacketsWifi: Long?,
    val deltaRxPacketsCell: Long?,
    val totTxBytesWifi: Long?,
    val totTxBytesCell: Long?,
    val totTxDropsWifi: Long?,
    val totTxDropsCell: Long?,
    val totTxPacketsWifi: Long?,
    val totTxPacketsCell: Long?,
    val totRxBytesWifi: Long?,
    val totRxBytesCell: Long?,
    val totRxDropsWifi: Long?,
    val totRxDropsCell: Long?,
    val totRxPacketsWifi: Long?,
    val totRxPacketsCell: Long?
) {
    /**
     * FIELDS and this value list are zipped by position, so both must follow constructor order,
     * e.g. the fifth key delta_interval pairs with deltaInterval. zip stops at the shorter list,
     * so an omitted value would also drop the keys after it.
     */
    fun toJsonString() = jsonOf(*FIELDS.zip(listOf(deltaTxBytesWifi, deltaTxBytesCell, deltaTxDropsWifi, deltaTxDropsCell, deltaInterval, deltaTxPacketsWifi, deltaTxPacketsCell, deltaRxBytesWifi, deltaRxBytesCell, deltaRxDropsWifi, deltaRxDropsCell, deltaRxPacketsWifi, deltaRxPacketsCell, totTxBytesWifi, totTxBytesCell, totTxDropsWifi, totTxDropsCell, totTxPacketsWifi, totTxPacketsCell, totRxBytesWifi, totRxBytesCell, totRxDropsWifi, totRxDropsCell, totRxPacketsWifi, totRxPacketsCell)).toTypedArray())

    companion object {
        // The 25 keys shared by toJsonString and fromJson; index i is the i-th constructor
        // parameter, e.g. index 13 is tot_tx_bytes_wifi.
        private val FIELDS = listOf("delta_tx_bytes_wifi", "delta_tx_bytes_cell", "delta_tx_drops_wifi", "delta_tx_drops_cell", "delta_interval", "delta_tx_packets_wifi", "delta_tx_packets_cell", "delta_rx_bytes_wifi", "delta_rx_bytes_cell", "delta_rx_drops_wifi", "delta_rx_drops_cell", "delta_rx_packets_wifi", "delta_rx_packets_cell", "tot_tx_bytes_wifi", "tot_tx_bytes_cell", "tot_tx_drops_wifi", "tot_tx_drops_cell", "tot_tx_packets_wifi", "tot_tx_packets_cell", "tot_rx_bytes_wifi", "tot_rx_bytes_cell", "tot_rx_drops_wifi", "tot_rx_drops_cell", "tot_rx_packets_wifi", "tot_rx_packets_cell")

        /** Null for an absent, blank or malformed DATA_USAGE string. */
        fun fromJson(json: String?): TrafficStats? {
            if (json.isNullOrBlank()) return null
            return try {
                // A top level that is not an object, such as a JSON array, throws JSONException
                // here and yields null.
                val o = JSONObject(json)
                // isNull covers both a missing key and an explicit null, each giving a null field;
                // a present value that cannot be read as a number gives 0 through optLong.
                val v = FIELDS.map { if (o.isNull(it)) null else o.optLong(it) }
                // v always has 25 entries because it maps FIELDS, and positions 0 to 24 follow
                // constructor order.
                TrafficStats(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24])
            } catch (e: JSONException) {
                null
            }
        }
    }
}
