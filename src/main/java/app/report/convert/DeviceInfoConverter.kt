/*
 * Serialises a DeviceInfo into an org.json JSONObject rather than a map. Core identity and version
 * fields use direct put calls, while optional ones go through JsonValues.putIfNotNull. Booleans
 * use two encodings: the three enabled switches become 1 or 0, and the four PM_ flags go through
 * flagToCode, where true is 0 and false is -1. flagToCode runs before putIfNotNull, so only an
 * unknown flag arrives there as null.
 */
package app.report.convert

import app.result.device.DeviceInfo
import app.result.mapping.Converter
import app.util.JsonValues
import org.json.JSONObject

class DeviceInfoConverter : Converter<Any?, JSONObject> {

    /**
     * Maps a nullable flag to a code: true gives 0, false gives -1 and null stays null. A known
     * false therefore still yields a non-null value, unlike the 1/0 encoding used for the enabled
     * switches below.
     */
    fun flagToCode(flag : Boolean?) : Int? = when (flag) {
            true -> 0
            false -> -1
            else -> null
        }

    override fun convert(input: Any): Any {
        // Any input other than a DeviceInfo makes this cast throw ClassCastException.
        val result = input as DeviceInfo

        return JSONObject().apply {
            put("MODEL", result.model)
            put("MANUFACTURER", result.manufacturer)
            put("TOS_APP_VERSION_CODE", result.tosAppVersionCode)
            put("PHONE_TYPE", result.phoneType)
            put("TOS_TIME", result.tosTime)
            put("CLIENT_CODE", result.clientCode)
            put("DEVICE_ID", result.deviceId)
            put("DEVICE_ID_TIME", result.deviceIdTime)
            put("SERIAL", result.serial)
            put("PACKAGE_NAME", result.packageName)
            put("ANDROID_TARGET_SDK", result.androidTargetSdk)
            JsonValues.putIfNotNull(this, "MANUFACTURER_CODE", result.manufacturerCode)
            JsonValues.putIfNotNull(this, "TOS_NETWORK_ID", result.tosNetworkId)
            JsonValues.putIfNotNull(this, "TOS_NETWORK_ID_SIM", result.tosNetworkIdSim)
            JsonValues.putIfNotNull(this, "TYPE_ALLOCATION_CODE", result.typeAllocationCode)
            JsonValues.putIfNotNull(this, "PM_READ_PHONE_STATE", flagToCode(result.pmReadPhoneState))
            JsonValues.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", flagToCode(result.pmAccessFineLocation))
            JsonValues.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", flagToCode(result.pmAccessCoarseLocation))
            JsonValues.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", flagToCode(result.pmAccessBackgroundLocation))
            // The enabled switches are non-null Booleans and are always written, as 1 for true and
            // 0 for false.
            put("IS_CORE_ENABLED", if (result.isCoreEnabled) 1 else 0)
            put("IS_SPEED_CELL_ENABLED", if (result.isSpeedCellEnabled) 1 else 0)
            put("IS_SPEED_WIFI_ENABLED", if (result.isSpeedWifiEnabled) 1 else 0)
            put("TOS_GOOGLE_PLAY_SERVICES_VERSION", result.tosGooglePlayServicesVersion)
            JsonValues.putIfNotNull(this, "TOS_SB_NETWORK_ID", result.tosSbNetworkId)
            JsonValues.putIfNotNull(this, "TOS_NETWORK_NAME", result.tosNetworkName)
            JsonValues.putIfNotNull(this, "TOS_NETWORK_NAME_SIM", result.tosNetworkNameSim)
            JsonValues.putIfNotNull(this, "TOS_LATITUDE", result.tosLatitude)
            JsonValues.putIfNotNull(this, "TOS_LONGITUDE", result.tosLongitude)
            // A missing phone count is replaced with -1 before the call, so PHONE_COUNT never
            // reaches putIfNotNull as null.
            JsonValues.putIfNotNull(this, "PHONE_COUNT", result.phoneCount ?: -1)
            put("SDK_GENERATION", result.sdkGeneration)
            JsonValues.putIfNotNull(this, "SOC_MANUFACTURER", result.socManufacturer)
            JsonValues.putIfNotNull(this, "SOC_MODEL", result.socModel)
            JsonValues.putIfNotNull(this, "SKU", result.sku)
            JsonValues.putIfNotNull(this, "ODM_SKU", result.odmSku)
            JsonValues.putIfNotNull(this, "TAGS", result.tags)
        }
    }
}
