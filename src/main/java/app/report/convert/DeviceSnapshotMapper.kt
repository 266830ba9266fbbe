/*
 * Flattens one CoreResultItem snapshot into a single HashMap of upper-case string keys mapped to
 * plain values. convert casts its input and writes the identity and version fields directly. It
 * then walks each nullable section of the item, reading fields with safe calls and turning Boolean
 * flags into 1 or 0 before handing them to JsonValues.putIfNotNull. The add* helpers write the
 * remaining sections into the same map that convert is building, and convert calls each of them
 * once near the end. Nothing is kept between calls, and each convert call builds and returns a new
 * map.
 */
package app.report.convert

import app.result.mapping.Converter
import app.data.model.CoreResultItem
import app.data.model.DisplayInfo
import app.data.model.EsimInfo
import app.data.model.LteSignalInfo
import app.data.model.PhysicalChannelInfo
import app.data.model.PublicIpInfo
import app.data.model.ScreenState
import app.data.model.SignalStrengthInfo
import app.data.model.TrafficStats
import app.util.JsonValues

/**
 * Has no fields, so one instance can serve any number of convert calls, including concurrent ones,
 * as long as each call gets its own input.
 */
class DeviceSnapshotMapper : Converter<Any?, Map<String, Any?>> {
    /**
     * Builds the map in one apply block where this is the new HashMap, then returns it; the
     * declared return type is Any, so callers get the HashMap only through that type.
     */
    override fun convert(input: Any): Any {
        // There is no type check before the cast: any input that is not a CoreResultItem throws
        // ClassCastException here, and no map is built.
        val coreItem = input as CoreResultItem
        // HashMap keeps no insertion order, so the order of the writes below does not reach the
        // output; a second write to an existing key replaces the first value.
        val fields = HashMap<String, Any?>().apply {
            // These plain put calls write the key whatever the value is, so _id, TIME and NAME are
            // always present in the result, unlike the keys that go through
            // JsonValues.putIfNotNull.
            put("_id", coreItem.id)
            put("TIME", coreItem.time)
            put("NAME", coreItem.name)

            put("ANDROID_SDK", coreItem.androidSdk)
            // ANDROID_VRS is the only value in this opening group that goes through putIfNotNull;
            // every other key from here to CELLS_INFO is written with put.
            JsonValues.putIfNotNull(this, "ANDROID_VRS", coreItem.androidVrs)
            put("APP_VRS_CODE", coreItem.appVrsCode)
            put("CLIENT_VRS_CODE", coreItem.clientVrsCode)
            put("DC_VRS_CODE", coreItem.dcVrsCode)
            put("DB_VRS_CODE", coreItem.dbVrsCode)
            put("REPORT_CONFIG_REVISION", coreItem.reportConfigRevision)
            put("REPORT_CONFIG_ID", coreItem.reportConfigId)
            put("CONFIG_HASH", coreItem.configHash)
            put("COHORT_ID", coreItem.cohortId)
            put("NETWORK_CONNECTION_TYPE", coreItem.networkConnectionType)
            // cellsInfo is stored as one value under a single key, not spread into separate keys
            // like the other sections.
            JsonValues.putIfNotNull(this, "CELLS_INFO", coreItem.cellsInfo)

            // Data settings
            coreItem.dataSettings.let { ds ->
                JsonValues.putIfNotNull(this, "DATA_ENABLED", ds?.dataEnabled?.let { if (it) 1 else 0 })
                // let on a nullable receiver still runs its block, so ds may be null here; each
                // ds?. read then yields null, and every call in this block gets null.
                JsonValues.putIfNotNull(this, "PREFERRED_NETWORK_MODE", ds?.preferredNetworkMode)
                // The Boolean-to-number step keeps three cases apart: true becomes 1, false
                // becomes 0, and a missing value (or missing ds) stays null rather than turning
                // into 0.
                JsonValues.putIfNotNull(this, "ADAPTIVE_CONNECTIVITY_ENABLED", ds?.adaptiveConnectivityEnabled?.let { if (it) 1 else 0 })
            }

            // Service state
            coreItem.serviceState.let { ss ->
                JsonValues.putIfNotNull(this, "SS_IS_MANUAL", ss?.isManual?.let { if (it) 1 else 0 })
                // Same pattern as the data settings block: when serviceState is null, all ten SS
                // and registration calls here receive null.
                JsonValues.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLong)
                JsonValues.putIfNotNull(this, "SS_OPERATOR_NUM", ss?.operatorNum)
                JsonValues.putIfNotNull(this, "SS_ROAMING", ss?.roaming?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SS_STATE", ss?.state)
                JsonValues.putIfNotNull(this, "SS_IS_USING_CARRIER_AGGREGATION", ss?.isUsingCarrierAggregation?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SS_STRING_VALUE", ss?.stringValue)
                // cellBandwidths and the other non-Boolean values are passed unchanged, with no
                // unit change or flattening.
                JsonValues.putIfNotNull(this, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)
                JsonValues.putIfNotNull(this, "SS_UPDATE_TIME", ss?.updateTime)
                // Read from serviceState like the SS_ keys above, but stored without the SS_
                // prefix.
                JsonValues.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)
            }

            // Permission state
            coreItem.permissionState.let { pm ->
                JsonValues.putIfNotNull(this, "PM_READ_PHONE_STATE", pm?.readPhoneState)
                // Permission values are written as the model holds them; unlike most flags in this
                // method, no 1/0 mapping is applied.
                JsonValues.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", pm?.fineLocation)
                JsonValues.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", pm?.coarseLocation)
                JsonValues.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", pm?.backgroundLocation)
            }

            // Location, only written when both latitude and longitude are known
            coreItem.locationInfo?.takeIf { it.latitude != null && it.longitude != null }?.let { loc ->
                JsonValues.putIfNotNull(this, "ALTITUDE", loc.altitude)
                // Inside this block latitude and longitude are both non-null because of the takeIf
                // gate. For example, latitude 41.0 with longitude null skips the whole block, so
                // ALTITUDE, LOC_ACCURACY and the other location keys get no call at all.
                JsonValues.putIfNotNull(this, "LATITUDE", loc.latitude)
                JsonValues.putIfNotNull(this, "LONGITUDE", loc.longitude)
                JsonValues.putIfNotNull(this, "LOC_ACCURACY", loc.accuracy)
                JsonValues.putIfNotNull(this, "LOC_AGE", loc.age)
                // mockingEnabled uses the same true to 1, false to 0, null stays null mapping as
                // the other flags.
                JsonValues.putIfNotNull(this, "LOC_MOCKING_ENABLED", loc.mockingEnabled?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "LOC_SPEED", loc.speed)
                JsonValues.putIfNotNull(this, "LOC_TIME", loc.time)
                JsonValues.putIfNotNull(this, "LOC_PROVIDER", loc.provider)
            }
            // This gate is separate from the location gate above, so LOC_ENABLED can be written
            // for a snapshot that has no coordinates; a null locationSettings skips the block
            // entirely.
            coreItem.locationSettings?.let { locSet ->
                JsonValues.putIfNotNull(this, "LOC_ENABLED", locSet.enabled?.let { if (it) 1 else 0 })
            }

            // Subscription info
            coreItem.subscriptionInfo.let { sb ->
                JsonValues.putIfNotNull(this, "SB_ACTIVE_COUNT", sb?.activeCount)
                JsonValues.putIfNotNull(this, "SB_CARRIER_NAME", sb?.carrierName)
                // dataRoaming is passed as is, while the five SIM-role and embedded flags in this
                // block are mapped to 1 or 0.
                JsonValues.putIfNotNull(this, "SB_DATA_ROAMING", sb?.dataRoaming)
                JsonValues.putIfNotNull(this, "SB_DISPLAY_NAME", sb?.displayName)
                JsonValues.putIfNotNull(this, "SB_ID", sb?.id)
                JsonValues.putIfNotNull(this, "SB_IS_DATA_SIM", sb?.isDataSim?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SB_IS_DEFAULT_SIM", sb?.isDefaultSim?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SB_IS_SMS_SIM", sb?.isSmsSim?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SB_IS_VOICE_SIM", sb?.isVoiceSim?.let { if (it) 1 else 0 })
                // The list is stored as one value under SB_MCCMNC_LIST, not split into one key per
                // entry.
                JsonValues.putIfNotNull(this, "SB_MCCMNC_LIST", sb?.mccmncList)
                JsonValues.putIfNotNull(this, "SB_NETWORK_ID", sb?.networkId)
                JsonValues.putIfNotNull(this, "SB_SLOT_INDEX", sb?.slotIndex)
                JsonValues.putIfNotNull(this, "SB_CARD_ID", sb?.cardId)
                JsonValues.putIfNotNull(this, "SB_IS_EMBEDDED", sb?.isEmbedded?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "SB_ACTIVE_DATA_ID", sb?.activeDataId)
            }

            // Network state
            coreItem.networkState.let { ns ->
                JsonValues.putIfNotNull(this, "CALL_STATE", ns?.callState)
                // Network state follows the same null-passing pattern; its roaming, slicing and
                // data capability flags become 1 or 0, and its counts and type codes stay numeric.
                JsonValues.putIfNotNull(this, "DATA_ACTIVITY", ns?.dataActivity)
                JsonValues.putIfNotNull(this, "DATA_STATE", ns?.dataState)
                JsonValues.putIfNotNull(this, "IS_NETWORK_ROAMING", ns?.isNetworkRoaming?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", ns?.capabilitySlicingSupported?.let { if (it) 1 else 0 })
                // NETWORK_ID comes from networkState and is a different key from SB_NETWORK_ID,
                // which comes from the subscription section, so both values can appear side by
                // side.
                JsonValues.putIfNotNull(this, "NETWORK_ID", ns?.networkId)
                JsonValues.putIfNotNull(this, "NETWORK_ID_SIM", ns?.networkIdSim)
                JsonValues.putIfNotNull(this, "NETWORK_NAME", ns?.networkName)
                JsonValues.putIfNotNull(this, "NETWORK_NAME_SIM", ns?.networkNameSim)
                JsonValues.putIfNotNull(this, "NETWORK_TYPE_INT", ns?.networkTypeInt)
                JsonValues.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", ns?.voiceNetworkTypeInt)
                JsonValues.putIfNotNull(this, "ACTIVE_MODEM_COUNT", ns?.activeModemCount)
                JsonValues.putIfNotNull(this, "SUPPORTED_MODEM_COUNT", ns?.supportedModemCount)
                JsonValues.putIfNotNull(this, "IS_DATA_CAPABLE", ns?.isDataCapable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "IS_DATA_CONNECTION_ALLOWED", ns?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
                // dataDisabledReasons is stored as one value, whatever its type in the model.
                JsonValues.putIfNotNull(this, "DATA_DISABLED_REASONS", ns?.dataDisabledReasons)
            }

            // App standby / device idle
            coreItem.appStandbyInfo.let { standby ->
                JsonValues.putIfNotNull(this, "IS_APP_INACTIVE", standby?.isAppInactive?.let { if (it) 1 else 0 })
                // All four standby and idle flags are mapped to 1 or 0, and APP_STANDBY_BUCKET is
                // passed as the model holds it.
                JsonValues.putIfNotNull(this, "FOREGROUND_APP_PROCESS", standby?.foregroundAppProcess?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "IS_DEVICE_IDLE", standby?.isDeviceIdle?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "IS_POWER_SAVE_MODE", standby?.isPowerSaveMode?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "APP_STANDBY_BUCKET", standby?.appStandbyBucket)
            }

            // Experimental
            JsonValues.putIfNotNull(this, "EXPERIMENTAL", coreItem.experimental)

            // Wi-Fi info
            coreItem.wifiInfo.let { wf ->
                JsonValues.putIfNotNull(this, "WF_BSSID", wf?.bssid)
                // When wifiInfo is null every WF_ call gets null, and so does WIFI_ON, because it
                // is read from the same section.
                JsonValues.putIfNotNull(this, "WF_FREQ", wf?.frequency)
                JsonValues.putIfNotNull(this, "WF_SSID", wf?.ssid)
                JsonValues.putIfNotNull(this, "WF_HIDDEN_SSID", wf?.hiddenSsid?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "WF_LINK_SPD", wf?.linkSpeed)
                JsonValues.putIfNotNull(this, "WF_RSSI", wf?.rssi)
                JsonValues.putIfNotNull(this, "WF_MAC_ADDRESS", wf?.macAddress)
                JsonValues.putIfNotNull(this, "WF_IP", wf?.ipAddress)
                JsonValues.putIfNotNull(this, "WF_SUPPLICANT_STATE", wf?.supplicantState)
                JsonValues.putIfNotNull(this, "WF_CAPABILITIES", wf?.capabilities)
                JsonValues.putIfNotNull(this, "WF_CENTER_FQ_0", wf?.centerFq0)
                JsonValues.putIfNotNull(this, "WF_CENTER_FQ_1", wf?.centerFq1)
                JsonValues.putIfNotNull(this, "WF_CHANNEL_WD", wf?.channelWidth)
                JsonValues.putIfNotNull(this, "WF_FQ", wf?.fq)
                // is80211mc and passpoint use the same 1/0 mapping as WF_HIDDEN_SSID.
                JsonValues.putIfNotNull(this, "WF_80211MC", wf?.is80211mc?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "WF_PASSPOINT", wf?.passpoint?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "WF_LEVEL", wf?.level)
                JsonValues.putIfNotNull(this, "WF_OPERATOR_NAME", wf?.operatorName)
                JsonValues.putIfNotNull(this, "WF_VENUE_NAME", wf?.venueName)
                JsonValues.putIfNotNull(this, "WF_SCAN_AGE", wf?.scanAge)
                // WIFI_ON has no WF_ prefix but depends on wifiInfo being present, like the keys
                // above.
                JsonValues.putIfNotNull(this, "WIFI_ON", wf?.wifiOn?.let { if (it) 1 else 0 })
            }

            // DHCP info
            coreItem.dhcpInfo.let { dh ->
                JsonValues.putIfNotNull(this, "DHCP_DNS1", dh?.dns1)
                // DHCP addresses and the lease duration are copied without conversion.
                JsonValues.putIfNotNull(this, "DHCP_DNS2", dh?.dns2)
                JsonValues.putIfNotNull(this, "DHCP_GATEWAY", dh?.gateway)
                JsonValues.putIfNotNull(this, "DHCP_IP", dh?.ip)
                JsonValues.putIfNotNull(this, "DHCP_LEASE_DUR", dh?.leaseDuration)
                JsonValues.putIfNotNull(this, "DHCP_NETMASK", dh?.netmask)
                JsonValues.putIfNotNull(this, "DHCP_SERVER_ADDR", dh?.serverAddress)
            }

            // Network capabilities
            coreItem.networkCapabilities.let { nc ->
                JsonValues.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", nc?.captivePortal?.let { if (it) 1 else 0 })
                // Every capability and transport flag in this block becomes 1, 0 or null; only the
                // two bandwidth values below stay numeric.
                JsonValues.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", nc?.cbsAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", nc?.dunAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", nc?.eimsAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", nc?.foregroundApps?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", nc?.fotaAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_IA_AVAILABLE", nc?.iaAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", nc?.imsAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", nc?.internetAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", nc?.mmsAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", nc?.rcsAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", nc?.suplAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", nc?.wifiP2pAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", nc?.xcapAvailable?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_CONGESTED", nc?.notCongested?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_METERED", nc?.notMetered?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_RESTRICTED", nc?.notRestricted?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_ROAMING", nc?.notRoaming?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_SUSPENDED", nc?.notSuspended?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_NOT_VPN", nc?.notVpn?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRUSTED", nc?.trusted?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_VALIDATED", nc?.validated?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_BLUETOOTH", nc?.transportBluetooth?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_CELLULAR", nc?.transportCellular?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_ETHERNET", nc?.transportEthernet?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_LOWPAN", nc?.transportLowpan?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_VPN", nc?.transportVpn?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI", nc?.transportWifi?.let { if (it) 1 else 0 })
                JsonValues.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI_AWARE", nc?.transportWifiAware?.let { if (it) 1 else 0 })
                // Bandwidth values are copied in whatever unit the model holds, with no scaling
                // here.
                JsonValues.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.upstreamBandwidthKbps)
                JsonValues.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.downstreamBandwidthKbps)
            }
            // Battery info
            coreItem.batteryInfo.let { bt ->
                JsonValues.putIfNotNull(this, "BT_LEVEL", bt?.level)
                // Level and scale are written separately and no percentage is computed: level 45
                // with scale 100 is stored as BT_LEVEL 45 and BT_SCALE 100.
                JsonValues.putIfNotNull(this, "BT_SCALE", bt?.scale)
                JsonValues.putIfNotNull(this, "BT_HEALTH", bt?.health)
                JsonValues.putIfNotNull(this, "BT_PLUGGED", bt?.plugged)
                JsonValues.putIfNotNull(this, "BT_STATUS", bt?.status)
                JsonValues.putIfNotNull(this, "BT_TECH", bt?.technology)
                JsonValues.putIfNotNull(this, "BT_TEMP", bt?.temperature)
                JsonValues.putIfNotNull(this, "BT_VOLT", bt?.voltage)
                // present is the only battery value that goes through the 1/0 mapping.
                JsonValues.putIfNotNull(this, "BT_PRESENT", bt?.present?.let { if (it) 1 else 0 })
            }
            // CELLULARS (GSM/LTE/CDMA/WCDMA/SIM Carrier)
            coreItem.gsmCellInfo.let { gsm ->
                JsonValues.putIfNotNull(this, "GSM_CID", gsm?.cid)
                // Identity keys and the CS_GSM_ signal keys are all read from the same
                // gsmCellInfo, so a null cell leaves every one of them at null.
                JsonValues.putIfNotNull(this, "GSM_LAC", gsm?.lac)
                JsonValues.putIfNotNull(this, "GSM_MCC", gsm?.mcc)
                JsonValues.putIfNotNull(this, "GSM_MNC", gsm?.mnc)
                JsonValues.putIfNotNull(this, "GSM_ARFCN", gsm?.arfcn)
                JsonValues.putIfNotNull(this, "GSM_BSIC", gsm?.bsic)
                JsonValues.putIfNotNull(this, "CS_GSM_ASU", gsm?.asu)
                JsonValues.putIfNotNull(this, "CS_GSM_DBM", gsm?.dbm)
                JsonValues.putIfNotNull(this, "CS_GSM_LEVEL", gsm?.level)
            }
            // These LTE cell keys are separate from LTE_RSRP, LTE_RSRQ and the other keys written
            // by addLteSignalInfo; LTE_RSRQ and CS_LTE_RSRQ can hold values from different
            // sources.
            coreItem.lteCellInfo.let { lte ->
                JsonValues.putIfNotNull(this, "LTE_CI", lte?.ci)
                JsonValues.putIfNotNull(this, "LTE_PCI", lte?.pci)
                JsonValues.putIfNotNull(this, "LTE_TAC", lte?.tac)
                JsonValues.putIfNotNull(this, "LTE_MCC", lte?.mcc)
                JsonValues.putIfNotNull(this, "LTE_MNC", lte?.mnc)
                JsonValues.putIfNotNull(this, "LTE_EARFCN", lte?.earfcn)
                JsonValues.putIfNotNull(this, "CS_LTE_ASU", lte?.asu)
                JsonValues.putIfNotNull(this, "CS_LTE_RSRQ", lte?.rsrq)
                JsonValues.putIfNotNull(this, "CS_LTE_RSSNR", lte?.rssnr)
                JsonValues.putIfNotNull(this, "CS_LTE_DBM", lte?.dbm)
                JsonValues.putIfNotNull(this, "CS_LTE_LEVEL", lte?.level)
                JsonValues.putIfNotNull(this, "CS_LTE_TIMING_ADVANCE", lte?.timingAdvance)
                // connectionStatus is passed as the model holds it.
                JsonValues.putIfNotNull(this, "LTE_CI_CONNECTION_STATUS", lte?.connectionStatus)
            }
            // The CDMA and EVDO signal values here are separate from CDMA_DBM, EVDO_DBM and the
            // others written by addSignalStrengthInfo.
            coreItem.cdmaCellInfo.let { cdma ->
                JsonValues.putIfNotNull(this, "CDMA_BSID", cdma?.bsid)
                JsonValues.putIfNotNull(this, "CDMA_SYS_ID", cdma?.sysId)
                JsonValues.putIfNotNull(this, "CDMA_NET_ID", cdma?.netId)
                JsonValues.putIfNotNull(this, "CDMA_LAT", cdma?.lat)
                JsonValues.putIfNotNull(this, "CDMA_LNG", cdma?.lng)
                JsonValues.putIfNotNull(this, "CS_CDMA_ASU", cdma?.asu)
                JsonValues.putIfNotNull(this, "CS_CDMA_DBM", cdma?.dbm)
                JsonValues.putIfNotNull(this, "CS_CDMA_ECIO", cdma?.ecio)
                JsonValues.putIfNotNull(this, "CS_CDMA_LEVEL", cdma?.level)
                JsonValues.putIfNotNull(this, "CS_EVDO_DBM", cdma?.evdoDbm)
                JsonValues.putIfNotNull(this, "CS_EVDO_ECIO", cdma?.evdoEcio)
                JsonValues.putIfNotNull(this, "CS_EVDO_LEVEL", cdma?.evdoLevel)
                JsonValues.putIfNotNull(this, "CS_EVDO_SNR", cdma?.evdoSnr)
            }
            // Same pattern as the GSM block: identity and CS_WCDMA_ keys come from one possibly
            // null object.
            coreItem.wcdmaCellInfo.let { wcdma ->
                JsonValues.putIfNotNull(this, "WCDMA_CID", wcdma?.cid)
                JsonValues.putIfNotNull(this, "WCDMA_LAC", wcdma?.lac)
                JsonValues.putIfNotNull(this, "WCDMA_MCC", wcdma?.mcc)
                JsonValues.putIfNotNull(this, "WCDMA_MNC", wcdma?.mnc)
                JsonValues.putIfNotNull(this, "WCDMA_PSC", wcdma?.psc)
                JsonValues.putIfNotNull(this, "WCDMA_UARFCN", wcdma?.uarfcn)
                JsonValues.putIfNotNull(this, "CS_WCDMA_ASU", wcdma?.asu)
                JsonValues.putIfNotNull(this, "CS_WCDMA_DBM", wcdma?.dbm)
                JsonValues.putIfNotNull(this, "CS_WCDMA_LEVEL", wcdma?.level)
            }
            // SIM_CARRIER_NAME comes from carrierInfo and is a different key from SB_CARRIER_NAME
            // in the subscription block.
            coreItem.carrierInfo.let { carrier ->
                JsonValues.putIfNotNull(this, "SIM_CARRIER_ID", carrier?.carrierId)
                JsonValues.putIfNotNull(this, "SIM_CARRIER_NAME", carrier?.carrierName)
                JsonValues.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_ID", carrier?.specificCarrierId)
                JsonValues.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_NAME", carrier?.specificCarrierName)
            }
            // ---- CoreResultItem fragmanları ---------------------------------
            addLteSignalInfo(coreItem.lteSignalInfo, this)
            // Each helper receives the map under construction as this and adds its keys to it; a
            // helper whose section is null still runs and passes null to each of its puts.
            addScreenState(coreItem.screenState, this)
            addEsimInfo(coreItem.esimInfo, this)
            addSignalStrengthInfo(coreItem.signalStrengthInfo, this)
            addDisplayInfo(coreItem.displayInfo, this)
            addPublicIpInfo(coreItem.publicIpInfo, this)
            addTrafficStats(coreItem.trafficStats, this)
            addPhysicalChannelInfo(coreItem.physicalChannelInfo, this)
            // ELAPSED_REAL_TIME goes through putIfNotNull like the section fields, not through
            // plain put like the identity fields.
            JsonValues.putIfNotNull(this, "ELAPSED_REAL_TIME", coreItem.elapsedRealTime)
        }
        // The same HashMap filled by all the blocks and helpers above is returned.
        return fields
    }

    /**
     * Public and not tied to convert: it adds traffic keys to whatever map it is given and returns
     * nothing. A null ts still leads to one call per key, each with a null value.
     */
    fun addTrafficStats(ts: TrafficStats?, out: HashMap<String, Any?>) {
        out.apply {
            // Wi-Fi and cellular byte, packet and drop counters are copied as the model holds
            // them, and no delta or total is computed here.
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_BYTES_WIFI", ts?.deltaTxBytesWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_BYTES_WIFI", ts?.deltaRxBytesWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_BYTES_CELL", ts?.deltaTxBytesCell)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_BYTES_CELL", ts?.deltaRxBytesCell)
            // DT_DELTA_INTERVAL is stored next to the delta counters; no rate is derived from it.
            JsonValues.putIfNotNull(this, "DT_DELTA_INTERVAL", ts?.deltaInterval)
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_DROPS_WIFI", ts?.deltaTxDropsWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_PACKETS_WIFI", ts?.deltaTxPacketsWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_DROPS_CELL", ts?.deltaTxDropsCell)
            JsonValues.putIfNotNull(this, "DT_DELTA_TX_PACKETS_CELL", ts?.deltaTxPacketsCell)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_DROPS_WIFI", ts?.deltaRxDropsWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_PACKETS_WIFI", ts?.deltaRxPacketsWifi)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_DROPS_CELL", ts?.deltaRxDropsCell)
            JsonValues.putIfNotNull(this, "DT_DELTA_RX_PACKETS_CELL", ts?.deltaRxPacketsCell)
            // The TOT_ counters follow the delta ones, again copied without change.
            JsonValues.putIfNotNull(this, "DT_TOT_TX_DROPS_WIFI", ts?.totTxDropsWifi)
            JsonValues.putIfNotNull(this, "DT_TOT_TX_PACKETS_WIFI", ts?.totTxPacketsWifi)
            JsonValues.putIfNotNull(this, "DT_TOT_TX_DROPS_CELL", ts?.totTxDropsCell)
            JsonValues.putIfNotNull(this, "DT_TOT_TX_PACKETS_CELL", ts?.totTxPacketsCell)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_DROPS_WIFI", ts?.totRxDropsWifi)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_PACKETS_WIFI", ts?.totRxPacketsWifi)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_DROPS_CELL", ts?.totRxDropsCell)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_PACKETS_CELL", ts?.totRxPacketsCell)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_BYTES_CELL", ts?.totRxBytesCell)
            JsonValues.putIfNotNull(this, "DT_TOT_RX_BYTES_WIFI", ts?.totRxBytesWifi)
            JsonValues.putIfNotNull(this, "DT_TOT_TX_BYTES_CELL", ts?.totTxBytesCell)
            JsonValues.putIfNotNull(this, "DT_TOT_TX_BYTES_WIFI", ts?.totTxBytesWifi)
        }
    }

    /**
     * Adds the eSIM keys to out; only the enabled flag is mapped to 1 or 0.
     */
    fun addEsimInfo(esim: EsimInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "IS_ESIM_ENABLED", esim?.isEsimEnabled?.let { if (it) 1 else 0 })
            // The OS version and card id are passed as they are.
            JsonValues.putIfNotNull(this, "ESIM_OS_VERSION", esim?.osVersion)
            JsonValues.putIfNotNull(this, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
        }
    }

    /**
     * Adds the last public address, its timestamp and the list of addresses to out, each as a
     * single value.
     */
    fun addPublicIpInfo(pip: PublicIpInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "LAST_PUBLIC_IP", pip?.publicIp)
            JsonValues.putIfNotNull(this, "LAST_PUBLIC_IP_TIMESTAMP", pip?.timestamp)
            // publicIps is stored whole under LAST_PUBLIC_IPS, so the single LAST_PUBLIC_IP and
            // the list sit side by side.
            JsonValues.putIfNotNull(this, "LAST_PUBLIC_IPS", pip?.publicIps)
        }
    }

    /**
     * Writes the LTE_ signal keys, which do not share keys with the CS_LTE_ keys written from
     * lteCellInfo in convert.
     */
    fun addLteSignalInfo(lte: LteSignalInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "LTE_RSRP", lte?.rsrp)
            JsonValues.putIfNotNull(this, "LTE_RSRQ", lte?.rsrq)
            JsonValues.putIfNotNull(this, "LTE_RSSNR", lte?.rssnr)
            JsonValues.putIfNotNull(this, "LTE_CQI", lte?.cqi)
        }
    }

    /**
     * Both screen flags become 1, 0 or null, the same three-way mapping used in convert.
     */
    fun addScreenState(screen: ScreenState?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "SCREEN_ON", screen?.screenOn?.let { if (it) 1 else 0 })
            JsonValues.putIfNotNull(this, "SCREEN_LOCKED", screen?.screenLocked?.let { if (it) 1 else 0 })
        }
    }

    /**
     * Copies the legacy GSM, CDMA and EVDO readings without conversion; none of these keys has the
     * CS_ prefix.
     */
    fun addSignalStrengthInfo(sig: SignalStrengthInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "GSM_SIGNAL_STRENGTH", sig?.gsmSignalStrength)
            JsonValues.putIfNotNull(this, "GSM_BIT_ERROR_RATE", sig?.gsmBitErrorRate)
            JsonValues.putIfNotNull(this, "CDMA_DBM", sig?.cdmaDbm)
            JsonValues.putIfNotNull(this, "CDMA_ECIO", sig?.cdmaEcio)
            JsonValues.putIfNotNull(this, "EVDO_DBM", sig?.evdoDbm)
            JsonValues.putIfNotNull(this, "EVDO_ECIO", sig?.evdoEcio)
            JsonValues.putIfNotNull(this, "EVDO_SNR", sig?.evdoSnr)
            // The signal-strength string and its time are copied as they are.
            JsonValues.putIfNotNull(this, "SIGNAL_STRENGTH_STRING", sig?.signalStrengthString)
            JsonValues.putIfNotNull(this, "SIGNAL_STRENGTH_TIME", sig?.signalStrengthTime)
        }
    }

    /**
     * The display network type, override type and update time are stored under DISPLAY_-prefixed
     * keys, apart from NETWORK_TYPE_INT written in convert.
     */
    fun addDisplayInfo(display: DisplayInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "DISPLAY_NETWORK_TYPE_INT", display?.networkType)
            JsonValues.putIfNotNull(this, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", display?.overrideNetworkType)
            JsonValues.putIfNotNull(this, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", display?.updateTime)
        }
    }

    /**
     * Copies the channel configuration string and its timestamp into out, with no parsing.
     */
    fun addPhysicalChannelInfo(pci: PhysicalChannelInfo?, out: HashMap<String, Any?>) {
        out.apply {
            JsonValues.putIfNotNull(this, "PHYSICAL_CHANNEL_CONFIG_STRING", pci?.configString)
            JsonValues.putIfNotNull(this, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", pci?.configTimestamp)
        }
    }
}
