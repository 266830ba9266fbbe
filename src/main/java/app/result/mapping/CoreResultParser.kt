/*
 * Converts one core measurement record between a flat JSONObject and a CoreResultItem, in both
 * directions. parse gets the common header from parseHeader and reads the ten version and config
 * scalars with org.json's throwing getters. It then rebuilds each optional section from JSON text
 * stored as a string under an upper-case key. toJson reverses this: it starts from headerToJson,
 * writes the scalars, and turns each section back into a string under the same key. Each section
 * is parsed on its own, so a bad section becomes null without touching its neighbours, while a
 * missing required scalar fails the whole parse. Round trips work only while both methods use the
 * same key names.
 */
package app.result.mapping

import app.data.model.AppStandbyInfo
import app.data.model.BatteryInfo
import app.data.model.CarrierInfo
import app.data.model.CdmaCellInfo
import app.data.model.CoreResultItem
import app.data.model.DataSettings
import app.data.model.DhcpInfo
import app.data.model.DisplayInfo
import app.data.model.EsimInfo
import app.data.model.GsmCellInfo
import app.data.model.LocationInfo
import app.data.model.LocationSettings
import app.data.model.LteCellInfo
import app.data.model.LteSignalInfo
import app.data.model.NetworkCapabilities
import app.data.model.NetworkState
import app.data.model.PermissionState
import app.data.model.PhysicalChannelInfo
import app.data.model.PublicIpInfo
import app.data.model.ScreenState
import app.data.model.ServiceState
import app.data.model.SignalStrengthInfo
import app.data.model.SubscriptionInfo
import app.data.model.TrafficStats
import app.data.model.WcdmaCellInfo
import app.data.model.WifiInfo
import app.util.JsonValues
import org.json.JSONException
import org.json.JSONObject

// JsonValues reads a nullable String/Int/Boolean/Long/Double and writes a nullable value.
class CoreResultParser : JsonResultMapper<CoreResultItem>() {
    /**
     * Failures end in one of two ways. A JSONException from a top-level get call (key missing, or
     * a value org.json cannot coerce) leaves this method, and the caller gets no item. Every
     * nested section catches its own JSONException and yields null instead. For example, an input
     * without DB_VRS_CODE throws, but one whose SERVICE_STATE is the text oops still returns an
     * item, with serviceState null.
     */
    override fun parse(input: JSONObject): CoreResultItem {
        // parseHeader runs before any body field is read, so anything it throws leaves before the
        // version scalars are touched. Its six values are then copied one by one into the item.
        val header = parseHeader(input)
        // Some fields get no nested parsing. cellsInfo and experimental pass through as raw
        // strings. trafficStats gives its possibly null string to TrafficStats.fromJson, with no
        // blank check or catch here. networkConnectionType uses optInt, so a missing or
        // non-numeric value becomes -1, while a numeric string such as "3" is coerced to 3.
        // elapsedRealtime is read straight off the outer object with longOrNull.
        return CoreResultItem(
            id = header.id,
            timestamp = header.timestamp,
            type = header.type,
            source = header.source,
            name = header.name,
            duration = header.duration,
            deviceSdkInt = input.getString("device_sdk_int"),
            appVersion = input.getString("app_version"),
            clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
            dcVrsCode = input.getString("DC_VRS_CODE"),
            androidVersionCode = input.getString("ANDROID_VRS"),
            dbVrsCode = input.getInt("DB_VRS_CODE"),
            reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = input.getInt("REPORT_CONFIG_ID"),
            configHash = input.getString("CONFIG_HASH"),
            cohortId = input.getString("COHORT_ID"),
            serviceState = JsonValues.stringOrNull(input, "SERVICE_STATE")?.takeIf { it.isNotBlank() }?.let {
                // Every section follows the same pattern. stringOrNull gives null for an absent
                // key. takeIf turns an empty or whitespace-only string into null, so no parse is
                // attempted. Only non-blank text reaches this try, so "" and "   " both give a
                // null serviceState without any exception.
                try {
                    // The section is stored as JSON text inside a string value, not as a nested
                    // object, so it is parsed a second time here. Text that is not a JSON object,
                    // such as "[1,2]" or "abc", makes this constructor throw JSONException.
                    val serviceStateJson = JSONObject(it)
                    // is_manual and is_roaming are read with getBoolean, so they are required. If
                    // either is missing or not a boolean, the whole ServiceState is dropped, even
                    // when every optional field is present.
                    ServiceState(
                        isManual = serviceStateJson.getBoolean("is_manual"),
                        operatorAlphaLong = JsonValues.stringOrNull(serviceStateJson, "operator_alpha_long"),
                        operatorNumeric = JsonValues.stringOrNull(serviceStateJson, "operator_numeric"),
                        isRoaming = serviceStateJson.getBoolean("is_roaming"),
                        state = JsonValues.intOrNull(serviceStateJson, "state"),
                        isUsingCarrierAggregation = JsonValues.booleanOrNull(serviceStateJson, "is_using_carrier_aggregation"),
                        serviceStateContent = JsonValues.stringOrNull(serviceStateJson, "service_state_content"),
                        cellBandwidths = JsonValues.stringOrNull(serviceStateJson, "cell_bandwidths"),
                        serviceStateUpdateTime = JsonValues.longOrNull(serviceStateJson, "service_state_update_time"),
                        networkRegistrationInfo = JsonValues.stringOrNull(serviceStateJson, "network_registration_info")
                    )
                } catch (e: JSONException) {
                    // Only JSONException is caught. Returning null here drops the whole
                    // ServiceState, including the optional fields that were read before the
                    // failing getter.
                    null
                }
            },
            permissionState = JsonValues.stringOrNull(input, "PERMISSION_STATE")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val permissionJson = JSONObject(it)
                    // Three of the four flags are read with getInt and so are required. The text
                    // {"has_read_phone_state":1,"has_fine_location":1} lacks has_coarse_location,
                    // so getInt throws and permissionState becomes null. Only
                    // has_access_background_location may be absent, which leaves that one field
                    // null. getInt also accepts a numeric string such as "1", as org.json coerces
                    // it.
                    PermissionState(
                        hasReadPhoneState = permissionJson.getInt("has_read_phone_state"),
                        hasFineLocation = permissionJson.getInt("has_fine_location"),
                        hasCoarseLocation = permissionJson.getInt("has_coarse_location"),
                        hasAccessBackgroundLocation = JsonValues.intOrNull(permissionJson, "has_access_background_location")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            locationInfo = JsonValues.stringOrNull(input, "LOCATION_DATA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val locationJson = JSONObject(it)
                    // All nine location fields go through the OrNull readers and none uses a
                    // throwing getter. So "{}" gives a LocationInfo object with every field null,
                    // and only text that is not a JSON object gives a null locationInfo.
                    // Coordinates and accuracy are doubles, while age and time are longs.
                    LocationInfo(
                        altitude = JsonValues.doubleOrNull(locationJson, "altitude"),
                        latitude = JsonValues.doubleOrNull(locationJson, "latitude"),
                        longitude = JsonValues.doubleOrNull(locationJson, "longitude"),
                        accuracy = JsonValues.doubleOrNull(locationJson, "accuracy"),
                        age = JsonValues.longOrNull(locationJson, "age"),
                        mockingEnabled = JsonValues.booleanOrNull(locationJson, "mocking_enabled"),
                        speed = JsonValues.doubleOrNull(locationJson, "speed"),
                        time = JsonValues.longOrNull(locationJson, "time"),
                        provider = JsonValues.stringOrNull(locationJson, "provider")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            locationSettings = JsonValues.stringOrNull(input, "LOCATION_SETTINGS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val locationSettingsJson = JSONObject(it)
                    // The only field lives under location_enabled. toJson builds this inner object
                    // by hand with the same key, and the two must stay in step for the setting to
                    // survive a round trip.
                    LocationSettings(enabled = JsonValues.booleanOrNull(locationSettingsJson, "location_enabled"))
                } catch (e: JSONException) {
                    null
                }
            },
            subscriptions = JsonValues.stringOrNull(input, "SUBSCRIPTIONS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val subscriptionJson = JSONObject(it)
                    // No subscription field uses a throwing getter, so a missing key only nulls
                    // that one field, and the section is null only when its text does not parse.
                    // The section holds a single JSON object, so one SubscriptionInfo is built per
                    // record.
                    SubscriptionInfo(
                        activeCount = JsonValues.intOrNull(subscriptionJson, "active_count"),
                        carrierName = JsonValues.stringOrNull(subscriptionJson, "carrier_name"),
                        dataRoaming = JsonValues.intOrNull(subscriptionJson, "data_roaming"),
                        displayName = JsonValues.stringOrNull(subscriptionJson, "display_name"),
                        subscriptionId = JsonValues.intOrNull(subscriptionJson, "subscription_id"),
                        isDataSim = JsonValues.booleanOrNull(subscriptionJson, "is_data_sim"),
                        isDefaultSim = JsonValues.booleanOrNull(subscriptionJson, "is_default_sim"),
                        isSmsSim = JsonValues.booleanOrNull(subscriptionJson, "is_sms_sim"),
                        isVoiceSim = JsonValues.booleanOrNull(subscriptionJson, "is_voice_sim"),
                        mccmncList = JsonValues.stringOrNull(subscriptionJson, "mccmnc_list"),
                        networkId = JsonValues.stringOrNull(subscriptionJson, "network_id"),
                        slotIndex = JsonValues.intOrNull(subscriptionJson, "slot_index"),
                        cardId = JsonValues.intOrNull(subscriptionJson, "card_id"),
                        isEmbedded = JsonValues.booleanOrNull(subscriptionJson, "is_embedded"),
                        activeDataId = JsonValues.intOrNull(subscriptionJson, "active_data_id")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            networkState = JsonValues.stringOrNull(input, "TELEPHONY_DATA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyDataJson = JSONObject(it)
                    // Unlike most sections, four values here are required: call_state,
                    // data_activity and data_state through getInt, and is_network_roaming through
                    // getBoolean. If any one is absent or of the wrong type, networkState is null,
                    // even when the other twelve optional fields are present.
                    NetworkState(
                        callState = telephonyDataJson.getInt("call_state"),
                        dataActivity = telephonyDataJson.getInt("data_activity"),
                        dataState = telephonyDataJson.getInt("data_state"),
                        isNetworkRoaming = telephonyDataJson.getBoolean("is_network_roaming"),
                        networkOperator = JsonValues.stringOrNull(telephonyDataJson, "network_operator"),
                        simOperator = JsonValues.stringOrNull(telephonyDataJson, "sim_operator"),
                        networkOperatorName = JsonValues.stringOrNull(telephonyDataJson, "network_operator_name"),
                        simOperatorName = JsonValues.stringOrNull(telephonyDataJson, "sim_operator_name"),
                        networkType = JsonValues.intOrNull(telephonyDataJson, "network_type"),
                        voiceNetworkType = JsonValues.intOrNull(telephonyDataJson, "voice_network_type"),
                        activeModemCount = JsonValues.intOrNull(telephonyDataJson, "active_modem_count"),
                        supportedModemCount = JsonValues.intOrNull(telephonyDataJson, "supported_modem_count"),
                        isDataCapable = JsonValues.booleanOrNull(telephonyDataJson, "is_data_capable"),
                        isDataConnectionAllowed = JsonValues.booleanOrNull(telephonyDataJson, "is_data_connection_allowed"),
                        dataDisabledReasons = JsonValues.stringOrNull(telephonyDataJson, "data_disabled_reasons"),
                        capabilitySlicingSupported = JsonValues.booleanOrNull(telephonyDataJson, "capability_slicing_supported")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            dataSettings = JsonValues.stringOrNull(input, "DEVICE_SETTINGS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val deviceSettingsJson = JSONObject(it)
                    // This section comes from DEVICE_SETTINGS and fills dataSettings. Its inner
                    // keys are upper-case, unlike the snake_case keys of the other sections. The
                    // lookup is case-sensitive, so text using is_data_enabled would leave
                    // isDataEnabled null.
                    DataSettings(
                        isDataEnabled = JsonValues.booleanOrNull(deviceSettingsJson, "IS_DATA_ENABLED"),
                        preferredNetworkMode = JsonValues.intOrNull(deviceSettingsJson, "PREFERRED_NETWORK_MODE"),
                        isAdaptiveConnectivityEnabled = JsonValues.booleanOrNull(deviceSettingsJson, "IS_ADAPTIVE_CONNECTIVITY_ENABLED")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            cellsInfo = JsonValues.stringOrNull(input, "CELLS_INFO"),
            networkConnectionType = input.optInt("NETWORK_CONNECTION_TYPE", -1),
            systemStatus = JsonValues.stringOrNull(input, "SYSTEM_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val systemStatusJson = JSONObject(it)
                    // SYSTEM_STATUS fills an AppStandbyInfo. All five values are optional: four
                    // booleans and the Int standby bucket. So any JSON object text, "{}" included,
                    // gives a non-null systemStatus.
                    AppStandbyInfo(
                        foregroundAppProcess = JsonValues.booleanOrNull(systemStatusJson, "foreground_app_process"),
                        isDeviceIdle = JsonValues.booleanOrNull(systemStatusJson, "is_device_idle"),
                        isPowerSaveMode = JsonValues.booleanOrNull(systemStatusJson, "is_power_save_mode"),
                        isAppInactive = JsonValues.booleanOrNull(systemStatusJson, "is_app_inactive"),
                        appStandbyBucket = JsonValues.intOrNull(systemStatusJson, "app_standby_bucket")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            experimental = JsonValues.stringOrNull(input, "EXPERIMENTAL"),
            wifiInfo = JsonValues.stringOrNull(input, "WIFI_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val wifiStatusJson = JSONObject(it)
                    // frequency and freq are separate keys, and each is read on its own, so one
                    // may hold a value while the other is null. The same holds for center_fq_0 and
                    // center_fq_1. scan_age is the only long in this section.
                    WifiInfo(
                        bssid = JsonValues.stringOrNull(wifiStatusJson, "bssid"),
                        frequency = JsonValues.intOrNull(wifiStatusJson, "frequency"),
                        ssid = JsonValues.stringOrNull(wifiStatusJson, "ssid"),
                        isHiddenSsid = JsonValues.booleanOrNull(wifiStatusJson, "is_hidden_ssid"),
                        linkPsd = JsonValues.intOrNull(wifiStatusJson, "link_psd"),
                        rssi = JsonValues.intOrNull(wifiStatusJson, "rssi"),
                        macAddress = JsonValues.stringOrNull(wifiStatusJson, "mac_address"),
                        ip = JsonValues.intOrNull(wifiStatusJson, "ip"),
                        supplicantState = JsonValues.stringOrNull(wifiStatusJson, "supplicant_state"),
                        capabilities = JsonValues.stringOrNull(wifiStatusJson, "capabilities"),
                        centerFq0 = JsonValues.intOrNull(wifiStatusJson, "center_fq_0"),
                        centerFq1 = JsonValues.intOrNull(wifiStatusJson, "center_fq_1"),
                        channelWidth = JsonValues.intOrNull(wifiStatusJson, "channel_width"),
                        freq = JsonValues.intOrNull(wifiStatusJson, "freq"),
                        is80211mcResponder = JsonValues.booleanOrNull(wifiStatusJson, "is_80211mc_responder"),
                        isPasspoint = JsonValues.booleanOrNull(wifiStatusJson, "is_passpoint"),
                        level = JsonValues.intOrNull(wifiStatusJson, "level"),
                        operatorName = JsonValues.stringOrNull(wifiStatusJson, "operator_name"),
                        venueName = JsonValues.stringOrNull(wifiStatusJson, "venue_name"),
                        scanAge = JsonValues.longOrNull(wifiStatusJson, "scan_age"),
                        wifiOn = JsonValues.booleanOrNull(wifiStatusJson, "wifi_on")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            dhcpInfo = JsonValues.stringOrNull(input, "DHCP_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val dhcpStatusJson = JSONObject(it)
                    // All seven DHCP values, the addresses and the netmask included, are read as
                    // nullable Ints rather than strings. The section keeps them in whatever
                    // integer form the writer stored, and nothing here converts them to dotted
                    // notation.
                    DhcpInfo(
                        dns1 = JsonValues.intOrNull(dhcpStatusJson, "dns1"),
                        dns2 = JsonValues.intOrNull(dhcpStatusJson, "dns2"),
                        gateway = JsonValues.intOrNull(dhcpStatusJson, "gateway"),
                        dhcpIp = JsonValues.intOrNull(dhcpStatusJson, "dhcp_ip"),
                        leaseDur = JsonValues.intOrNull(dhcpStatusJson, "lease_dur"),
                        netmask = JsonValues.intOrNull(dhcpStatusJson, "netmask"),
                        serverAddress = JsonValues.intOrNull(dhcpStatusJson, "server_address")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            networkCapabilities = JsonValues.stringOrNull(input, "NETWORK_CAPABILITY")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val networkCapabilityJson = JSONObject(it)
                    // This is the widest section: 29 optional booleans plus two Int bandwidth
                    // values. Nothing uses a throwing getter, so any subset of keys gives a
                    // NetworkCapabilities with the absent ones null. Each key is matched exactly
                    // as written, mixed case included.
                    NetworkCapabilities(
                        isCaptivePortal = JsonValues.booleanOrNull(networkCapabilityJson, "is_captive_portal"),
                        isCbsReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_cbs_reachable"),
                        isDunEmergencyReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_dun_emergency_reachable"),
                        isEimsEmergencyReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_eims_emergencyReachable"),
                        isRunningForeground = JsonValues.booleanOrNull(networkCapabilityJson, "is_running_foreground"),
                        isFotaReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_fota_reachable"),
                        isIaReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_ia_reachable"),
                        isImsReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_ims_reachable"),
                        isInternetReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_internet_reachable"),
                        isMmsReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_mms_reachable"),
                        isNotCongested = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_congested"),
                        isNotMetered = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_metered"),
                        isNotRestricted = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_restricted"),
                        isNotRoaming = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_roaming"),
                        isNotSuspended = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_suspended"),
                        isNotVpn = JsonValues.booleanOrNull(networkCapabilityJson, "is_not_vpn"),
                        isRcsReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_rcs_reachable"),
                        isSuplReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_supl_reachable"),
                        isTrusted = JsonValues.booleanOrNull(networkCapabilityJson, "is_trusted"),
                        isValidated = JsonValues.booleanOrNull(networkCapabilityJson, "is_validated"),
                        isWifiP2pReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_wifi_p2p_reachable"),
                        isXcapReachable = JsonValues.booleanOrNull(networkCapabilityJson, "is_xcap_reachable"),
                        isTransportBluetooth = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_bluetooth"),
                        isTransportCellular = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_cellular"),
                        isTransportEthernet = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_ethernet"),
                        isTransportLowpan = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_lowpan"),
                        isTransportVpn = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_vpn"),
                        isTransportWifi = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_wifi"),
                        isTransportWifiAware = JsonValues.booleanOrNull(networkCapabilityJson, "is_transport_wifi_aware"),
                        upstreamBandwidthKbps = JsonValues.intOrNull(networkCapabilityJson, "upstream_bandwidth_kbps"),
                        downstreamBandwidthKbps = JsonValues.intOrNull(networkCapabilityJson, "downstream_bandwidth_kbps")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            batteryInfo = JsonValues.stringOrNull(input, "BATTERY_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val batteryStatusJson = JSONObject(it)
                    // All nine battery values are optional. technology is read as a string,
                    // present as a boolean, and the rest as Ints. Scaling level against scale is
                    // left to whoever uses the values.
                    BatteryInfo(
                        currentBatteryLevel = JsonValues.intOrNull(batteryStatusJson, "current_battery_level"),
                        currentBatteryScale = JsonValues.intOrNull(batteryStatusJson, "current_battery_scale"),
                        currentBatteryPlugged = JsonValues.intOrNull(batteryStatusJson, "current_battery_plugged"),
                        currentBatteryStatus = JsonValues.intOrNull(batteryStatusJson, "current_battery_status"),
                        currentBatteryTechnology = JsonValues.stringOrNull(batteryStatusJson, "current_battery_technology"),
                        currentBatteryTemperature = JsonValues.intOrNull(batteryStatusJson, "current_battery_temperature"),
                        currentBatteryHealth = JsonValues.intOrNull(batteryStatusJson, "current_battery_health"),
                        currentBatteryVoltage = JsonValues.intOrNull(batteryStatusJson, "current_battery_voltage"),
                        currentBatteryPresent = JsonValues.booleanOrNull(batteryStatusJson, "current_battery_present")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            gsmCellInfo = JsonValues.stringOrNull(input, "CELL_INFO_GSM")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoGsmJson = JSONObject(it)
                    // The four cell sections (GSM here, then LTE, CDMA and WCDMA) sit under
                    // separate outer keys, so a record may carry any number of them, none
                    // included. Each reads only nullable Ints, so once its text parses, a missing
                    // field never turns the whole section null.
                    GsmCellInfo(
                        gsmCid = JsonValues.intOrNull(cellInfoGsmJson, "gsm_cid"),
                        gsmLac = JsonValues.intOrNull(cellInfoGsmJson, "gsm_lac"),
                        gsmMcc = JsonValues.intOrNull(cellInfoGsmJson, "gsm_mcc"),
                        gsmMnc = JsonValues.intOrNull(cellInfoGsmJson, "gsm_mnc"),
                        gsmArfcn = JsonValues.intOrNull(cellInfoGsmJson, "gsm_arfcn"),
                        gsmBsic = JsonValues.intOrNull(cellInfoGsmJson, "gsm_bsic"),
                        gsmAsu = JsonValues.intOrNull(cellInfoGsmJson, "gsm_asu"),
                        gsmDbm = JsonValues.intOrNull(cellInfoGsmJson, "gsm_dbm"),
                        gsmLevel = JsonValues.intOrNull(cellInfoGsmJson, "gsm_level")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            lteCellInfo = JsonValues.stringOrNull(input, "CELL_INFO_LTE")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoLteJson = JSONObject(it)
                    // Thirteen nullable Ints make up the LTE cell, from identity values to timing
                    // advance and connection status. Reference signal readings are also parsed
                    // under LTE_REFLECTION, which is kept as a separate section.
                    LteCellInfo(
                        lteCi = JsonValues.intOrNull(cellInfoLteJson, "lte_ci"),
                        ltePci = JsonValues.intOrNull(cellInfoLteJson, "lte_pci"),
                        lteTac = JsonValues.intOrNull(cellInfoLteJson, "lte_tac"),
                        lteMnc = JsonValues.intOrNull(cellInfoLteJson, "lte_mnc"),
                        lteMcc = JsonValues.intOrNull(cellInfoLteJson, "lte_mcc"),
                        lteEarfcn = JsonValues.intOrNull(cellInfoLteJson, "lte_earfcn"),
                        lteAsu = JsonValues.intOrNull(cellInfoLteJson, "lte_asu"),
                        lteDbm = JsonValues.intOrNull(cellInfoLteJson, "lte_dbm"),
                        lteLevel = JsonValues.intOrNull(cellInfoLteJson, "lte_level"),
                        lteRsrq = JsonValues.intOrNull(cellInfoLteJson, "lte_rsrq"),
                        lteRssnr = JsonValues.intOrNull(cellInfoLteJson, "lte_rssnr"),
                        lteTimingAdvance = JsonValues.intOrNull(cellInfoLteJson, "lte_timing_advance"),
                        lteCellInfoConnectionStatus = JsonValues.intOrNull(cellInfoLteJson, "lte_cell_info_connection_status")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            cdmaCellInfo = JsonValues.stringOrNull(input, "CELL_INFO_CDMA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoCdmaJson = JSONObject(it)
                    // All thirteen CDMA values, cdma_lat and cdma_lng included, are read with
                    // intOrNull. The EVDO readings use their own cdma_evdo_ keys next to the plain
                    // CDMA ones.
                    CdmaCellInfo(
                        cdmaBsid = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_bsid"),
                        cdmaSysId = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_sys_id"),
                        cdmaNetId = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_net_id"),
                        cdmaLat = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_lat"),
                        cdmaLng = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_lng"),
                        cdmaAsu = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_asu"),
                        cdmaDbm = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_dbm"),
                        cdmaEcio = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_ecio"),
                        cdmaLevel = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_level"),
                        cdmaEvdoDbm = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_evdo_dbm"),
                        cdmaEvdoEcio = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_evdo_ecio"),
                        cdmaEvdoLevel = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_evdo_level"),
                        cdmaEvdoSnr = JsonValues.intOrNull(cellInfoCdmaJson, "cdma_evdo_snr")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            wcdmaCellInfo = JsonValues.stringOrNull(input, "CELL_INFO_WCDMA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoWcdmaJson = JSONObject(it)
                    // The identity fields use the wcdma_ prefix and the signal fields use
                    // cs_wcdma_. Both prefixes must match the writer's keys exactly, or the
                    // matching fields come back null.
                    WcdmaCellInfo(
                        wcdmaCid = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_cid"),
                        wcdmaLac = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_lac"),
                        wcdmaMcc = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_mcc"),
                        wcdmaMnc = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_mnc"),
                        wcdmaPsc = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_psc"),
                        wcdmaUarfcn = JsonValues.intOrNull(cellInfoWcdmaJson, "wcdma_uarfcn"),
                        csWcdmaAsu = JsonValues.intOrNull(cellInfoWcdmaJson, "cs_wcdma_asu"),
                        csWcdmaDbm = JsonValues.intOrNull(cellInfoWcdmaJson, "cs_wcdma_dbm"),
                        csWcdmaLevel = JsonValues.intOrNull(cellInfoWcdmaJson, "cs_wcdma_level")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            carrierInfo = JsonValues.stringOrNull(input, "SIM_CARRIER")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val simCarrierJson = JSONObject(it)
                    // The carrier section pairs each Int id with a string name for both the
                    // general and the specific carrier. Any of the four may be null on its own.
                    CarrierInfo(
                        simCarrierId = JsonValues.intOrNull(simCarrierJson, "sim_carrier_id"),
                        simCarrierName = JsonValues.stringOrNull(simCarrierJson, "sim_carrier_name"),
                        simSpecificCarrierId = JsonValues.intOrNull(simCarrierJson, "sim_specific_carrier_id"),
                        simSpecificCarrierName = JsonValues.stringOrNull(simCarrierJson, "sim_specific_carrier_name")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            lteReflection = JsonValues.stringOrNull(input, "LTE_REFLECTION")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val lteReflectionJson = JSONObject(it)
                    // This section is separate from CELL_INFO_LTE. lteRsrqReflection here and
                    // lteRsrq there come from different outer keys, so either may be null while
                    // the other holds a value, and they may differ.
                    LteSignalInfo(
                        lteRsrpReflection = JsonValues.intOrNull(lteReflectionJson, "lte_rsrp_reflection"),
                        lteRsrqReflection = JsonValues.intOrNull(lteReflectionJson, "lte_rsrq_reflection"),
                        lteRssnrReflection = JsonValues.intOrNull(lteReflectionJson, "lte_rssnr_reflection"),
                        lteCqiReflection = JsonValues.intOrNull(lteReflectionJson, "lte_cqi_reflection")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            screenState = JsonValues.stringOrNull(input, "SCREEN_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val screenStatusJson = JSONObject(it)
                    // The screen section has only two optional booleans, so any parseable object
                    // text yields a ScreenState, even one whose flags are both null.
                    ScreenState(
                        isScreenOn = JsonValues.booleanOrNull(screenStatusJson, "is_screen_on"),
                        isScreenLocked = JsonValues.booleanOrNull(screenStatusJson, "is_screen_locked")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            esimInfo = JsonValues.stringOrNull(input, "ESIM_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val esimStatusJson = JSONObject(it)
                    // The eSIM section mixes types: a boolean, a string for the OS version and an
                    // Int card id, all read with the OrNull readers.
                    EsimInfo(
                        esimIsEnabled = JsonValues.booleanOrNull(esimStatusJson, "esim_is_enabled"),
                        esimOsVersion = JsonValues.stringOrNull(esimStatusJson, "esim_os_version"),
                        esimCardIdForDefaultEuicc = JsonValues.intOrNull(esimStatusJson, "esim_card_id_for_default_euicc")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            signalStrengthInfo = JsonValues.stringOrNull(input, "SIGNAL_STRENGTH_FIELDS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val signalStrengthFieldsJson = JSONObject(it)
                    // These signal values sit under their own outer key, apart from the
                    // per-technology cell sections. signalStrengthString keeps a text form as
                    // given, and signalStrengthTime is a long.
                    SignalStrengthInfo(
                        gsmBitErrorRate = JsonValues.intOrNull(signalStrengthFieldsJson, "gsm_bit_error_rate"),
                        gsmSignalStrength = JsonValues.intOrNull(signalStrengthFieldsJson, "gsm_signal_strength"),
                        cdmaDbm = JsonValues.intOrNull(signalStrengthFieldsJson, "cdma_dbm"),
                        cdmaEcio = JsonValues.intOrNull(signalStrengthFieldsJson, "cdma_ecio"),
                        evdoDbm = JsonValues.intOrNull(signalStrengthFieldsJson, "evdo_dbm"),
                        evdoEcio = JsonValues.intOrNull(signalStrengthFieldsJson, "evdo_ecio"),
                        evdoSnr = JsonValues.intOrNull(signalStrengthFieldsJson, "evdo_snr"),
                        signalStrengthString = JsonValues.stringOrNull(signalStrengthFieldsJson, "signal_strength_string"),
                        signalStrengthTime = JsonValues.longOrNull(signalStrengthFieldsJson, "signal_strength_time")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            trafficStats = TrafficStats.fromJson(JsonValues.stringOrNull(input, "DATA_USAGE")),
            displayInfo = JsonValues.stringOrNull(input, "TELEPHONY_DISPLAY_INFO")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyDisplayInfoJson = JSONObject(it)
                    // Two Int display types and a long update time. An override type can be
                    // present while the base type is null, because each is read on its own.
                    DisplayInfo(
                        displayNetworkTypeInt = JsonValues.intOrNull(telephonyDisplayInfoJson, "display_network_type_int"),
                        displayOverrideNetworkTypeInt = JsonValues.intOrNull(telephonyDisplayInfoJson, "display_override_network_type_int"),
                        displayNetworkTypeUpdateTime = JsonValues.longOrNull(telephonyDisplayInfoJson, "display_network_type_update_time")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            publicIpInfo = JsonValues.stringOrNull(input, "LAST_PUBLIC_IP")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val lastPublicIpJson = JSONObject(it)
                    // lastPublicIps is kept as one string and is not split into a list.
                    // lastPublicIp and its timestamp are read on their own, so a timestamp may
                    // come back without an address.
                    PublicIpInfo(
                        lastPublicIp = JsonValues.stringOrNull(lastPublicIpJson, "last_public_ip"),
                        lastPublicIpTimestamp = JsonValues.longOrNull(lastPublicIpJson, "last_public_ip_timestamp"),
                        lastPublicIps = JsonValues.stringOrNull(lastPublicIpJson, "last_public_ips")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            physicalChannelInfo = JsonValues.stringOrNull(input, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyPhysicalChannelConfigJson = JSONObject(it)
                    // The physical channel config is kept as one opaque string plus a long
                    // timestamp. Its contents are not parsed further here.
                    PhysicalChannelInfo(
                        physicalChannelConfigString = JsonValues.stringOrNull(telephonyPhysicalChannelConfigJson, "physical_channel_config_string"),
                        physicalChannelConfigTimestamp = JsonValues.longOrNull(telephonyPhysicalChannelConfigJson, "physical_channel_config_timestamp")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            elapsedRealtime = JsonValues.longOrNull(input, "ELAPSED_REAL_TIME")
        )
    }

    /**
     * Builds the mirror image of parse. The header goes first, then the ten scalars with a plain
     * put, then each section serialized to a string under the outer key parse reads. parse expects
     * nested sections as string values, so each model's toJsonString result is stored as text, not
     * as a nested JSONObject.
     */
    override fun toJson(input: CoreResultItem): JSONObject {
        // The object from headerToJson is the one filled and returned. Every body key is added to
        // it, and a body key with the same name as a header key would replace that header value.
        val json = super.headerToJson(input)
        // These ten scalars are written unconditionally because parse reads them with throwing
        // getters. Leaving one out would make the next parse of this output throw.
        json.put("app_version", input.appVersion)
        json.put("device_sdk_int", input.deviceSdkInt)
        json.put("CLIENT_VRS_CODE", input.clientVrsCode)
        json.put("DC_VRS_CODE", input.dcVrsCode)
        json.put("ANDROID_VRS", input.androidVersionCode)
        json.put("DB_VRS_CODE", input.dbVrsCode)
        json.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        json.put("REPORT_CONFIG_ID", input.reportConfigId)
        json.put("CONFIG_HASH", input.configHash)
        json.put("COHORT_ID", input.cohortId)

        // A section survives a round trip only if its toJsonString writes the inner keys parse
        // reads for that model. For SERVICE_STATE that includes is_manual and is_roaming, without
        // which parse drops the whole section.
        JsonValues.putIfNotNull(json, "SERVICE_STATE", input.serviceState?.toJsonString())
        JsonValues.putIfNotNull(json, "PERMISSION_STATE", input.permissionState?.toJsonString())
        JsonValues.putIfNotNull(json, "LOCATION_DATA", input.locationInfo?.toJsonString())
        // LocationSettings is serialized inline rather than through toJsonString, and only
        // location_enabled is written, the one key parse reads. The inner text is an object string
        // even when enabled is null, so parse returns a LocationSettings with enabled null, not a
        // null section.
        JsonValues.putIfNotNull(json, "LOCATION_SETTINGS", input.locationSettings?.let {
            JSONObject().apply {
                JsonValues.putIfNotNull(this, "location_enabled", it.enabled)
            }.toString()
        })
        JsonValues.putIfNotNull(json, "SUBSCRIPTIONS", input.subscriptions?.toJsonString())
        // Several outer keys differ from the field names: networkState goes to TELEPHONY_DATA,
        // systemStatus to SYSTEM_STATUS, dataSettings to DEVICE_SETTINGS and trafficStats to
        // DATA_USAGE. Each must equal the key parse looks up.
        JsonValues.putIfNotNull(json, "TELEPHONY_DATA", input.networkState?.toJsonString())
        // cellsInfo, and experimental below, are written back as the same raw strings parse kept,
        // with no encoding step in between.
        JsonValues.putIfNotNull(json, "CELLS_INFO", input.cellsInfo)
        // For an item built by parse, networkConnectionType is -1 rather than null when the input
        // had no usable value. -1 goes to putIfNotNull like any other number, so such a record
        // leaves here carrying NETWORK_CONNECTION_TYPE -1.
        JsonValues.putIfNotNull(json, "NETWORK_CONNECTION_TYPE", input.networkConnectionType)
        JsonValues.putIfNotNull(json, "SYSTEM_STATUS", input.systemStatus?.toJsonString())
        JsonValues.putIfNotNull(json, "EXPERIMENTAL", input.experimental)
        JsonValues.putIfNotNull(json, "WIFI_STATUS", input.wifiInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "DHCP_STATUS", input.dhcpInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "NETWORK_CAPABILITY", input.networkCapabilities?.toJsonString())
        JsonValues.putIfNotNull(json, "BATTERY_STATUS", input.batteryInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "CELL_INFO_GSM", input.gsmCellInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "CELL_INFO_LTE", input.lteCellInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "CELL_INFO_CDMA", input.cdmaCellInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "CELL_INFO_WCDMA", input.wcdmaCellInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "SIM_CARRIER", input.carrierInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "LTE_REFLECTION", input.lteReflection?.toJsonString())
        JsonValues.putIfNotNull(json, "SCREEN_STATUS", input.screenState?.toJsonString())
        JsonValues.putIfNotNull(json, "ESIM_STATUS", input.esimInfo?.toJsonString())
        // DEVICE_SETTINGS is written late here though parse reads it earlier. Lookups go by key,
        // so write order has no effect on parsing.
        JsonValues.putIfNotNull(json, "DEVICE_SETTINGS", input.dataSettings?.toJsonString())
        JsonValues.putIfNotNull(json, "SIGNAL_STRENGTH_FIELDS", input.signalStrengthInfo?.toJsonString())
        // DATA_USAGE is the one section parse hands to TrafficStats.fromJson, so its round trip
        // depends on fromJson accepting what toJsonString writes.
        JsonValues.putIfNotNull(json, "DATA_USAGE", input.trafficStats?.toJsonString())
        JsonValues.putIfNotNull(json, "TELEPHONY_DISPLAY_INFO", input.displayInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "LAST_PUBLIC_IP", input.publicIpInfo?.toJsonString())
        JsonValues.putIfNotNull(json, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG", input.physicalChannelInfo?.toJsonString())
        // Written as a plain number to match longOrNull in parse. Unlike CLIENT_VRS_CODE it is
        // optional on both sides, so a null elapsedRealtime does not break the next parse.
        JsonValues.putIfNotNull(json, "ELAPSED_REAL_TIME", input.elapsedRealtime)
        // The caller receives the object headerToJson created, now holding the header, the ten
        // scalars and each non-null section.
        return json
    }
}
