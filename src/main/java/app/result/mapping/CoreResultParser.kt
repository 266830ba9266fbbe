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
import app.data.model.NetworkCapabilities2
import app.data.model.NetworkState
import app.data.model.PermissionState
import app.data.model.PhysicalChannelInfo
import app.data.model.PublicIpInfo
import app.data.model.ScreenState
import app.data.model.ServiceState2
import app.data.model.SignalStrengthInfo
import app.data.model.SubscriptionInfo
import app.data.model.TrafficStats
import app.data.model.WcdmaCellInfo
import app.data.model.WifiInfo2
import com.google.android.material.R
import org.json.JSONException
import org.json.JSONObject

// R.style.z/u/o/x/q read a nullable String/Int/Boolean/Long/Double; R.style.U writes a nullable value.
class CoreResultParser : JsonResultMapper<CoreResultItem>() {
    /**
     * Builds a CoreResultItem from one stored record. The header fields come from parseHeader. The
     * top-level scalars use getString, getLong and getInt, which throw JSONException when a key is
     * missing or of the wrong type. That exception is not caught here, so a record lacking any of
     * them fails as a whole. Each nested section is stored as a JSON string inside the record, not
     * as a nested object. It is parsed on its own, and a broken section becomes null without
     * affecting the others. NETWORK_CONNECTION_TYPE falls back to -1 when it is absent or not an
     * int. CELLS_INFO, EXPERIMENTAL and ELAPSED_REAL_TIME are kept as raw values. DATA_USAGE is
     * not parsed here; its raw string is handed to TrafficStats.fromJson.
     */
    override fun parse(input: JSONObject): CoreResultItem {
        // The header is read first so that id, timestamp, type, source, name and duration come
        // from the same shared logic that headerToJson writes in toJson.
        val result = parseHeader(input)
        return CoreResultItem(
            id = result.id,
            timestamp = result.timestamp,
            type = result.type,
            source = result.source,
            name = result.name,
            duration = result.duration,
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
            serviceState = R.style.z(input, "SERVICE_STATE")?.takeIf { it.isNotBlank() }?.let {
                // A null or blank SERVICE_STATE string never reaches this block; takeIf turns it
                // into null before any parse is attempted.
                try {
                    val serviceStateJson = JSONObject(it)
                    // is_manual and is_roaming are read with getBoolean, so they are required. If
                    // either is missing or not a boolean, the whole ServiceState2 is dropped, even
                    // when every optional field is present.
                    ServiceState2(
                        isManual = serviceStateJson.getBoolean("is_manual"),
                        operatorAlphaLong = R.style.z(serviceStateJson, "operator_alpha_long"),
                        operatorNumeric = R.style.z(serviceStateJson, "operator_numeric"),
                        isRoaming = serviceStateJson.getBoolean("is_roaming"),
                        state = R.style.u(serviceStateJson, "state"),
                        isUsingCarrierAggregation = R.style.o(serviceStateJson, "is_using_carrier_aggregation"),
                        serviceStateContent = R.style.z(serviceStateJson, "service_state_content"),
                        cellBandwidths = R.style.z(serviceStateJson, "cell_bandwidths"),
                        serviceStateUpdateTime = R.style.x(serviceStateJson, "service_state_update_time"),
                        networkRegistrationInfo = R.style.z(serviceStateJson, "network_registration_info")
                    )
                } catch (e: JSONException) {
                    // Any JSONException, from malformed text or a missing required key, discards
                    // only this section and leaves the rest of the record intact.
                    null
                }
            },
            permissionState = R.style.z(input, "PERMISSION_STATE")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val permissionJson = JSONObject(it)
                    // The three permission flags are required ints, so one missing flag nulls the
                    // whole PermissionState. Only the background-location flag may be absent.
                    PermissionState(
                        hasReadPhoneState = permissionJson.getInt("has_read_phone_state"),
                        hasFineLocation = permissionJson.getInt("has_fine_location"),
                        hasCoarseLocation = permissionJson.getInt("has_coarse_location"),
                        hasAccessBackgroundLocation = R.style.u(permissionJson, "has_access_background_location")
                    )
                } catch (e: JSONException) {
                    val message = "Trying to parse invalid JSON: $it, reason: $e"
                    null
                }
            },
            locationInfo = R.style.z(input, "LOCATION_DATA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val locationJson = JSONObject(it)
                    // Every location field is read as optional. This section becomes null only
                    // when the string itself is not valid JSON. Coordinates, accuracy and speed
                    // are Doubles, while age and time are Longs.
                    LocationInfo(
                        altitude = R.style.q(locationJson, "altitude"),
                        latitude = R.style.q(locationJson, "latitude"),
                        longitude = R.style.q(locationJson, "longitude"),
                        accuracy = R.style.q(locationJson, "accuracy"),
                        age = R.style.x(locationJson, "age"),
                        mockingEnabled = R.style.o(locationJson, "mocking_enabled"),
                        speed = R.style.q(locationJson, "speed"),
                        time = R.style.x(locationJson, "time"),
                        provider = R.style.z(locationJson, "provider")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            locationSettings = R.style.z(input, "LOCATION_SETTINGS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val locationSettingsJson = JSONObject(it)
                    // The key "location_enabled" must match the one toJson writes when it rebuilds
                    // this section inline. Otherwise a round trip would always lose the flag.
                    LocationSettings(enabled = R.style.o(locationSettingsJson, "location_enabled"))
                } catch (e: JSONException) {
                    null
                }
            },
            subscriptions = R.style.z(input, "SUBSCRIPTIONS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val subscriptionJson = JSONObject(it)
                    // All subscription fields are optional, so a partial subscription record still
                    // produces a SubscriptionInfo with nulls in the gaps.
                    SubscriptionInfo(
                        activeCount = R.style.u(subscriptionJson, "active_count"),
                        carrierName = R.style.z(subscriptionJson, "carrier_name"),
                        dataRoaming = R.style.u(subscriptionJson, "data_roaming"),
                        displayName = R.style.z(subscriptionJson, "display_name"),
                        subscriptionId = R.style.u(subscriptionJson, "subscription_id"),
                        isDataSim = R.style.o(subscriptionJson, "is_data_sim"),
                        isDefaultSim = R.style.o(subscriptionJson, "is_default_sim"),
                        isSmsSim = R.style.o(subscriptionJson, "is_sms_sim"),
                        isVoiceSim = R.style.o(subscriptionJson, "is_voice_sim"),
                        mccmncList = R.style.z(subscriptionJson, "mccmnc_list"),
                        networkId = R.style.z(subscriptionJson, "network_id"),
                        slotIndex = R.style.u(subscriptionJson, "slot_index"),
                        cardId = R.style.u(subscriptionJson, "card_id"),
                        isEmbedded = R.style.o(subscriptionJson, "is_embedded"),
                        activeDataId = R.style.u(subscriptionJson, "active_data_id")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            networkState = R.style.z(input, "TELEPHONY_DATA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyDataJson = JSONObject(it)
                    // call_state, data_activity and data_state are required ints, and
                    // is_network_roaming is a required boolean. Losing any of them drops the whole
                    // NetworkState, not just that field.
                    NetworkState(
                        callState = telephonyDataJson.getInt("call_state"),
                        dataActivity = telephonyDataJson.getInt("data_activity"),
                        dataState = telephonyDataJson.getInt("data_state"),
                        isNetworkRoaming = telephonyDataJson.getBoolean("is_network_roaming"),
                        networkOperator = R.style.z(telephonyDataJson, "network_operator"),
                        simOperator = R.style.z(telephonyDataJson, "sim_operator"),
                        networkOperatorName = R.style.z(telephonyDataJson, "network_operator_name"),
                        simOperatorName = R.style.z(telephonyDataJson, "sim_operator_name"),
                        networkType = R.style.u(telephonyDataJson, "network_type"),
                        voiceNetworkType = R.style.u(telephonyDataJson, "voice_network_type"),
                        activeModemCount = R.style.u(telephonyDataJson, "active_modem_count"),
                        supportedModemCount = R.style.u(telephonyDataJson, "supported_modem_count"),
                        isDataCapable = R.style.o(telephonyDataJson, "is_data_capable"),
                        isDataConnectionAllowed = R.style.o(telephonyDataJson, "is_data_connection_allowed"),
                        dataDisabledReasons = R.style.z(telephonyDataJson, "data_disabled_reasons"),
                        capabilitySlicingSupported = R.style.o(telephonyDataJson, "capability_slicing_supported")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            dataSettings = R.style.z(input, "DEVICE_SETTINGS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val deviceSettingsJson = JSONObject(it)
                    // The keys in this section are upper-case, unlike every other nested section.
                    // Renaming them to match the others would stop stored records from being read.
                    DataSettings(
                        isDataEnabled = R.style.o(deviceSettingsJson, "IS_DATA_ENABLED"),
                        preferredNetworkMode = R.style.u(deviceSettingsJson, "PREFERRED_NETWORK_MODE"),
                        isAdaptiveConnectivityEnabled = R.style.o(deviceSettingsJson, "IS_ADAPTIVE_CONNECTIVITY_ENABLED")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            cellsInfo = R.style.z(input, "CELLS_INFO"),
            networkConnectionType = input.optInt("NETWORK_CONNECTION_TYPE", -1),
            systemStatus = R.style.z(input, "SYSTEM_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val systemStatusJson = JSONObject(it)
                    // All standby fields are optional, so only malformed JSON yields a null
                    // systemStatus.
                    AppStandbyInfo(
                        foregroundAppProcess = R.style.o(systemStatusJson, "foreground_app_process"),
                        isDeviceIdle = R.style.o(systemStatusJson, "is_device_idle"),
                        isPowerSaveMode = R.style.o(systemStatusJson, "is_power_save_mode"),
                        isAppInactive = R.style.o(systemStatusJson, "is_app_inactive"),
                        appStandbyBucket = R.style.u(systemStatusJson, "app_standby_bucket")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            experimental = R.style.z(input, "EXPERIMENTAL"),
            wifiInfo = R.style.z(input, "WIFI_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val wifiStatusJson = JSONObject(it)
                    // Every Wi-Fi field is optional. frequency and freq are read as two separate
                    // keys and kept apart. scan_age is read as a Long.
                    WifiInfo2(
                        bssid = R.style.z(wifiStatusJson, "bssid"),
                        frequency = R.style.u(wifiStatusJson, "frequency"),
                        ssid = R.style.z(wifiStatusJson, "ssid"),
                        isHiddenSsid = R.style.o(wifiStatusJson, "is_hidden_ssid"),
                        linkPsd = R.style.u(wifiStatusJson, "link_psd"),
                        rssi = R.style.u(wifiStatusJson, "rssi"),
                        macAddress = R.style.z(wifiStatusJson, "mac_address"),
                        ip = R.style.u(wifiStatusJson, "ip"),
                        supplicantState = R.style.z(wifiStatusJson, "supplicant_state"),
                        capabilities = R.style.z(wifiStatusJson, "capabilities"),
                        centerFq0 = R.style.u(wifiStatusJson, "center_fq_0"),
                        centerFq1 = R.style.u(wifiStatusJson, "center_fq_1"),
                        channelWidth = R.style.u(wifiStatusJson, "channel_width"),
                        freq = R.style.u(wifiStatusJson, "freq"),
                        is80211mcResponder = R.style.o(wifiStatusJson, "is_80211mc_responder"),
                        isPasspoint = R.style.o(wifiStatusJson, "is_passpoint"),
                        level = R.style.u(wifiStatusJson, "level"),
                        operatorName = R.style.z(wifiStatusJson, "operator_name"),
                        venueName = R.style.z(wifiStatusJson, "venue_name"),
                        scanAge = R.style.x(wifiStatusJson, "scan_age"),
                        wifiOn = R.style.o(wifiStatusJson, "wifi_on")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            dhcpInfo = R.style.z(input, "DHCP_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val dhcpStatusJson = JSONObject(it)
                    // The DHCP addresses, gateway, netmask and lease duration are all read as
                    // Ints, not strings. The stored form must therefore keep them numeric.
                    DhcpInfo(
                        dns1 = R.style.u(dhcpStatusJson, "dns1"),
                        dns2 = R.style.u(dhcpStatusJson, "dns2"),
                        gateway = R.style.u(dhcpStatusJson, "gateway"),
                        dhcpIp = R.style.u(dhcpStatusJson, "dhcp_ip"),
                        leaseDur = R.style.u(dhcpStatusJson, "lease_dur"),
                        netmask = R.style.u(dhcpStatusJson, "netmask"),
                        serverAddress = R.style.u(dhcpStatusJson, "server_address")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            networkCapabilities = R.style.z(input, "NETWORK_CAPABILITY")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val networkCapabilityJson = JSONObject(it)
                    // Every capability flag and both bandwidth values are optional. A section
                    // holding only some of them still parses, and the rest stay null.
                    NetworkCapabilities2(
                        isCaptivePortal = R.style.o(networkCapabilityJson, "is_captive_portal"),
                        isCbsReachable = R.style.o(networkCapabilityJson, "is_cbs_reachable"),
                        isDunEmergencyReachable = R.style.o(networkCapabilityJson, "is_dun_emergency_reachable"),
                        isEimsEmergencyReachable = R.style.o(networkCapabilityJson, "is_eims_emergencyReachable"),
                        isRunningForeground = R.style.o(networkCapabilityJson, "is_running_foreground"),
                        isFotaReachable = R.style.o(networkCapabilityJson, "is_fota_reachable"),
                        isIaReachable = R.style.o(networkCapabilityJson, "is_ia_reachable"),
                        isImsReachable = R.style.o(networkCapabilityJson, "is_ims_reachable"),
                        isInternetReachable = R.style.o(networkCapabilityJson, "is_internet_reachable"),
                        isMmsReachable = R.style.o(networkCapabilityJson, "is_mms_reachable"),
                        isNotCongested = R.style.o(networkCapabilityJson, "is_not_congested"),
                        isNotMetered = R.style.o(networkCapabilityJson, "is_not_metered"),
                        isNotRestricted = R.style.o(networkCapabilityJson, "is_not_restricted"),
                        isNotRoaming = R.style.o(networkCapabilityJson, "is_not_roaming"),
                        isNotSuspended = R.style.o(networkCapabilityJson, "is_not_suspended"),
                        isNotVpn = R.style.o(networkCapabilityJson, "is_not_vpn"),
                        isRcsReachable = R.style.o(networkCapabilityJson, "is_rcs_reachable"),
                        isSuplReachable = R.style.o(networkCapabilityJson, "is_supl_reachable"),
                        isTrusted = R.style.o(networkCapabilityJson, "is_trusted"),
                        isValidated = R.style.o(networkCapabilityJson, "is_validated"),
                        isWifiP2pReachable = R.style.o(networkCapabilityJson, "is_wifi_p2p_reachable"),
                        isXcapReachable = R.style.o(networkCapabilityJson, "is_xcap_reachable"),
                        isTransportBluetooth = R.style.o(networkCapabilityJson, "is_transport_bluetooth"),
                        isTransportCellular = R.style.o(networkCapabilityJson, "is_transport_cellular"),
                        isTransportEthernet = R.style.o(networkCapabilityJson, "is_transport_ethernet"),
                        isTransportLowpan = R.style.o(networkCapabilityJson, "is_transport_lowpan"),
                        isTransportVpn = R.style.o(networkCapabilityJson, "is_transport_vpn"),
                        isTransportWifi = R.style.o(networkCapabilityJson, "is_transport_wifi"),
                        isTransportWifiAware = R.style.o(networkCapabilityJson, "is_transport_wifi_aware"),
                        upstreamBandwidthKbps = R.style.u(networkCapabilityJson, "upstream_bandwidth_kbps"),
                        downstreamBandwidthKbps = R.style.u(networkCapabilityJson, "downstream_bandwidth_kbps")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            batteryInfo = R.style.z(input, "BATTERY_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val batteryStatusJson = JSONObject(it)
                    // All battery fields are optional. Level and scale are kept as separate raw
                    // values, with no ratio computed here.
                    BatteryInfo(
                        currentBatteryLevel = R.style.u(batteryStatusJson, "current_battery_level"),
                        currentBatteryScale = R.style.u(batteryStatusJson, "current_battery_scale"),
                        currentBatteryPlugged = R.style.u(batteryStatusJson, "current_battery_plugged"),
                        currentBatteryStatus = R.style.u(batteryStatusJson, "current_battery_status"),
                        currentBatteryTechnology = R.style.z(batteryStatusJson, "current_battery_technology"),
                        currentBatteryTemperature = R.style.u(batteryStatusJson, "current_battery_temperature"),
                        currentBatteryHealth = R.style.u(batteryStatusJson, "current_battery_health"),
                        currentBatteryVoltage = R.style.u(batteryStatusJson, "current_battery_voltage"),
                        currentBatteryPresent = R.style.o(batteryStatusJson, "current_battery_present")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            gsmCellInfo = R.style.z(input, "CELL_INFO_GSM")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoGsmJson = JSONObject(it)
                    // The GSM cell fields are all optional Ints. A section carrying only some
                    // identifiers still yields a GsmCellInfo.
                    GsmCellInfo(
                        gsmCid = R.style.u(cellInfoGsmJson, "gsm_cid"),
                        gsmLac = R.style.u(cellInfoGsmJson, "gsm_lac"),
                        gsmMcc = R.style.u(cellInfoGsmJson, "gsm_mcc"),
                        gsmMnc = R.style.u(cellInfoGsmJson, "gsm_mnc"),
                        gsmArfcn = R.style.u(cellInfoGsmJson, "gsm_arfcn"),
                        gsmBsic = R.style.u(cellInfoGsmJson, "gsm_bsic"),
                        gsmAsu = R.style.u(cellInfoGsmJson, "gsm_asu"),
                        gsmDbm = R.style.u(cellInfoGsmJson, "gsm_dbm"),
                        gsmLevel = R.style.u(cellInfoGsmJson, "gsm_level")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            lteCellInfo = R.style.z(input, "CELL_INFO_LTE")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoLteJson = JSONObject(it)
                    // The LTE cell fields are all optional Ints, including the connection status.
                    LteCellInfo(
                        lteCi = R.style.u(cellInfoLteJson, "lte_ci"),
                        ltePci = R.style.u(cellInfoLteJson, "lte_pci"),
                        lteTac = R.style.u(cellInfoLteJson, "lte_tac"),
                        lteMnc = R.style.u(cellInfoLteJson, "lte_mnc"),
                        lteMcc = R.style.u(cellInfoLteJson, "lte_mcc"),
                        lteEarfcn = R.style.u(cellInfoLteJson, "lte_earfcn"),
                        lteAsu = R.style.u(cellInfoLteJson, "lte_asu"),
                        lteDbm = R.style.u(cellInfoLteJson, "lte_dbm"),
                        lteLevel = R.style.u(cellInfoLteJson, "lte_level"),
                        lteRsrq = R.style.u(cellInfoLteJson, "lte_rsrq"),
                        lteRssnr = R.style.u(cellInfoLteJson, "lte_rssnr"),
                        lteTimingAdvance = R.style.u(cellInfoLteJson, "lte_timing_advance"),
                        lteCellInfoConnectionStatus = R.style.u(cellInfoLteJson, "lte_cell_info_connection_status")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            cdmaCellInfo = R.style.z(input, "CELL_INFO_CDMA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoCdmaJson = JSONObject(it)
                    // The CDMA cell fields are all optional Ints. cdma_lat and cdma_lng are stored
                    // as Ints, not Doubles.
                    CdmaCellInfo(
                        cdmaBsid = R.style.u(cellInfoCdmaJson, "cdma_bsid"),
                        cdmaSysId = R.style.u(cellInfoCdmaJson, "cdma_sys_id"),
                        cdmaNetId = R.style.u(cellInfoCdmaJson, "cdma_net_id"),
                        cdmaLat = R.style.u(cellInfoCdmaJson, "cdma_lat"),
                        cdmaLng = R.style.u(cellInfoCdmaJson, "cdma_lng"),
                        cdmaAsu = R.style.u(cellInfoCdmaJson, "cdma_asu"),
                        cdmaDbm = R.style.u(cellInfoCdmaJson, "cdma_dbm"),
                        cdmaEcio = R.style.u(cellInfoCdmaJson, "cdma_ecio"),
                        cdmaLevel = R.style.u(cellInfoCdmaJson, "cdma_level"),
                        cdmaEvdoDbm = R.style.u(cellInfoCdmaJson, "cdma_evdo_dbm"),
                        cdmaEvdoEcio = R.style.u(cellInfoCdmaJson, "cdma_evdo_ecio"),
                        cdmaEvdoLevel = R.style.u(cellInfoCdmaJson, "cdma_evdo_level"),
                        cdmaEvdoSnr = R.style.u(cellInfoCdmaJson, "cdma_evdo_snr")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            wcdmaCellInfo = R.style.z(input, "CELL_INFO_WCDMA")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val cellInfoWcdmaJson = JSONObject(it)
                    // The WCDMA signal fields use the "cs_" key prefix, while the identifier
                    // fields do not. Both spellings must be kept as they are.
                    WcdmaCellInfo(
                        wcdmaCid = R.style.u(cellInfoWcdmaJson, "wcdma_cid"),
                        wcdmaLac = R.style.u(cellInfoWcdmaJson, "wcdma_lac"),
                        wcdmaMcc = R.style.u(cellInfoWcdmaJson, "wcdma_mcc"),
                        wcdmaMnc = R.style.u(cellInfoWcdmaJson, "wcdma_mnc"),
                        wcdmaPsc = R.style.u(cellInfoWcdmaJson, "wcdma_psc"),
                        wcdmaUarfcn = R.style.u(cellInfoWcdmaJson, "wcdma_uarfcn"),
                        csWcdmaAsu = R.style.u(cellInfoWcdmaJson, "cs_wcdma_asu"),
                        csWcdmaDbm = R.style.u(cellInfoWcdmaJson, "cs_wcdma_dbm"),
                        csWcdmaLevel = R.style.u(cellInfoWcdmaJson, "cs_wcdma_level")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            carrierInfo = R.style.z(input, "SIM_CARRIER")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val simCarrierJson = JSONObject(it)
                    CarrierInfo(
                        simCarrierId = R.style.u(simCarrierJson, "sim_carrier_id"),
                        simCarrierName = R.style.z(simCarrierJson, "sim_carrier_name"),
                        simSpecificCarrierId = R.style.u(simCarrierJson, "sim_specific_carrier_id"),
                        simSpecificCarrierName = R.style.z(simCarrierJson, "sim_specific_carrier_name")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            lteReflection = R.style.z(input, "LTE_REFLECTION")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val lteReflectionJson = JSONObject(it)
                    // All four reflected LTE signal values are optional Ints.
                    LteSignalInfo(
                        lteRsrpReflection = R.style.u(lteReflectionJson, "lte_rsrp_reflection"),
                        lteRsrqReflection = R.style.u(lteReflectionJson, "lte_rsrq_reflection"),
                        lteRssnrReflection = R.style.u(lteReflectionJson, "lte_rssnr_reflection"),
                        lteCqiReflection = R.style.u(lteReflectionJson, "lte_cqi_reflection")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            screenState = R.style.z(input, "SCREEN_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val screenStatusJson = JSONObject(it)
                    // Both screen flags are optional, so an empty object still produces a
                    // ScreenState with two nulls.
                    ScreenState(
                        isScreenOn = R.style.o(screenStatusJson, "is_screen_on"),
                        isScreenLocked = R.style.o(screenStatusJson, "is_screen_locked")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            esimInfo = R.style.z(input, "ESIM_STATUS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val esimStatusJson = JSONObject(it)
                    // All eSIM fields are optional. The OS version is a String, while the card id
                    // is an Int.
                    EsimInfo(
                        esimIsEnabled = R.style.o(esimStatusJson, "esim_is_enabled"),
                        esimOsVersion = R.style.z(esimStatusJson, "esim_os_version"),
                        esimCardIdForDefaultEuicc = R.style.u(esimStatusJson, "esim_card_id_for_default_euicc")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            signalStrengthInfo = R.style.z(input, "SIGNAL_STRENGTH_FIELDS")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val signalStrengthFieldsJson = JSONObject(it)
                    // All signal fields are optional. signal_strength_time is a Long, and
                    // signal_strength_string is kept as text without further parsing.
                    SignalStrengthInfo(
                        gsmBitErrorRate = R.style.u(signalStrengthFieldsJson, "gsm_bit_error_rate"),
                        gsmSignalStrength = R.style.u(signalStrengthFieldsJson, "gsm_signal_strength"),
                        cdmaDbm = R.style.u(signalStrengthFieldsJson, "cdma_dbm"),
                        cdmaEcio = R.style.u(signalStrengthFieldsJson, "cdma_ecio"),
                        evdoDbm = R.style.u(signalStrengthFieldsJson, "evdo_dbm"),
                        evdoEcio = R.style.u(signalStrengthFieldsJson, "evdo_ecio"),
                        evdoSnr = R.style.u(signalStrengthFieldsJson, "evdo_snr"),
                        signalStrengthString = R.style.z(signalStrengthFieldsJson, "signal_strength_string"),
                        signalStrengthTime = R.style.x(signalStrengthFieldsJson, "signal_strength_time")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            trafficStats = TrafficStats.fromJson(R.style.z(input, "DATA_USAGE")),
            displayInfo = R.style.z(input, "TELEPHONY_DISPLAY_INFO")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyDisplayInfoJson = JSONObject(it)
                    // Both network type values are optional Ints. The update time is a Long.
                    DisplayInfo(
                        displayNetworkTypeInt = R.style.u(telephonyDisplayInfoJson, "display_network_type_int"),
                        displayOverrideNetworkTypeInt = R.style.u(telephonyDisplayInfoJson, "display_override_network_type_int"),
                        displayNetworkTypeUpdateTime = R.style.x(telephonyDisplayInfoJson, "display_network_type_update_time")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            publicIpInfo = R.style.z(input, "LAST_PUBLIC_IP")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val lastPublicIpJson = JSONObject(it)
                    // last_public_ips is kept as one raw string and not split into a list here.
                    PublicIpInfo(
                        lastPublicIp = R.style.z(lastPublicIpJson, "last_public_ip"),
                        lastPublicIpTimestamp = R.style.x(lastPublicIpJson, "last_public_ip_timestamp"),
                        lastPublicIps = R.style.z(lastPublicIpJson, "last_public_ips")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            physicalChannelInfo = R.style.z(input, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG")?.takeIf { it.isNotBlank() }?.let {
                try {
                    val telephonyPhysicalChannelConfigJson = JSONObject(it)
                    // The channel config is kept as one opaque string together with its Long
                    // timestamp.
                    PhysicalChannelInfo(
                        physicalChannelConfigString = R.style.z(telephonyPhysicalChannelConfigJson, "physical_channel_config_string"),
                        physicalChannelConfigTimestamp = R.style.x(telephonyPhysicalChannelConfigJson, "physical_channel_config_timestamp")
                    )
                } catch (e: JSONException) {
                    null
                }
            },
            elapsedRealtime = R.style.x(input, "ELAPSED_REAL_TIME")
        )
    }

    /**
     * Writes a CoreResultItem back into the layout that parse reads. Header fields come from
     * headerToJson. Scalars are written with put. Each nested section is written as a JSON string
     * rather than a nested object, because parse reads every section with a string getter and then
     * re-parses it. The order of the puts has no effect on parse, because every lookup is by key.
     */
    override fun toJson(input: CoreResultItem): JSONObject {
        val json = super.headerToJson(input)
        json.put("app_version", input.appVersion)
        json.put("device_sdk_int", input.deviceSdkInt)
        json.put("app_version", input.appVersion)
        json.put("CLIENT_VRS_CODE", input.clientVrsCode)
        json.put("DC_VRS_CODE", input.dcVrsCode)
        json.put("ANDROID_VRS", input.androidVersionCode)
        json.put("DB_VRS_CODE", input.dbVrsCode)
        json.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        json.put("REPORT_CONFIG_ID", input.reportConfigId)
        json.put("CONFIG_HASH", input.configHash)
        json.put("COHORT_ID", input.cohortId)

        // Each section is serialized by its own toJsonString, and its keys must match those read
        // in parse. A null section is passed through as null rather than as an empty string.
        R.style.U(json, "SERVICE_STATE", input.serviceState?.toJsonString())
        R.style.U(json, "PERMISSION_STATE", input.permissionState?.toJsonString())
        R.style.U(json, "LOCATION_DATA", input.locationInfo?.toJsonString())
        // LocationSettings is built inline instead of through toJsonString. Its single key must
        // stay "location_enabled" to match what parse reads.
        R.style.U(json, "LOCATION_SETTINGS", input.locationSettings?.let {
            JSONObject().apply {
                R.style.U(this, "location_enabled", it.enabled)
            }.toString()
        })
        R.style.U(json, "SUBSCRIPTIONS", input.subscriptions?.toJsonString())
        R.style.U(json, "TELEPHONY_DATA", input.networkState?.toJsonString())
        R.style.U(json, "CELLS_INFO", input.cellsInfo)
        // When parse fell back to -1 for a missing connection type, that -1 is written back here.
        // A later parse then sees -1 as a real stored value.
        R.style.U(json, "NETWORK_CONNECTION_TYPE", input.networkConnectionType)
        R.style.U(json, "SYSTEM_STATUS", input.systemStatus?.toJsonString())
        R.style.U(json, "EXPERIMENTAL", input.experimental)
        R.style.U(json, "WIFI_STATUS", input.wifiInfo?.toJsonString())
        R.style.U(json, "DHCP_STATUS", input.dhcpInfo?.toJsonString())
        R.style.U(json, "NETWORK_CAPABILITY", input.networkCapabilities?.toJsonString())
        R.style.U(json, "BATTERY_STATUS", input.batteryInfo?.toJsonString())
        R.style.U(json, "CELL_INFO_GSM", input.gsmCellInfo?.toJsonString())
        R.style.U(json, "CELL_INFO_LTE", input.lteCellInfo?.toJsonString())
        R.style.U(json, "CELL_INFO_CDMA", input.cdmaCellInfo?.toJsonString())
        R.style.U(json, "CELL_INFO_WCDMA", input.wcdmaCellInfo?.toJsonString())
        R.style.U(json, "SIM_CARRIER", input.carrierInfo?.toJsonString())
        R.style.U(json, "LTE_REFLECTION", input.lteReflection?.toJsonString())
        R.style.U(json, "SCREEN_STATUS", input.screenState?.toJsonString())
        R.style.U(json, "ESIM_STATUS", input.esimInfo?.toJsonString())
        // DEVICE_SETTINGS is written in the order shown, but its keys inside the string must keep
        // the upper-case spelling that parse expects.
        R.style.U(json, "DEVICE_SETTINGS", input.dataSettings?.toJsonString())
        R.style.U(json, "SIGNAL_STRENGTH_FIELDS", input.signalStrengthInfo?.toJsonString())
        // DATA_USAGE is written from trafficStats' own serializer. This must stay symmetric with
        // TrafficStats.fromJson, which parse uses for the same key.
        R.style.U(json, "DATA_USAGE", input.trafficStats?.toJsonString())
        R.style.U(json, "TELEPHONY_DISPLAY_INFO", input.displayInfo?.toJsonString())
        R.style.U(json, "LAST_PUBLIC_IP", input.publicIpInfo?.toJsonString())
        R.style.U(json, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG", input.physicalChannelInfo?.toJsonString())
        // elapsedRealtime is written as a raw value, not as a JSON string, matching the direct
        // Long read in parse.
        R.style.U(json, "ELAPSED_REAL_TIME", input.elapsedRealtime)
        return json
    }
}
