/*
 * Flattens an AppInfo into a HashMap under fixed uppercase keys, one entry per field. The first
 * block of keys is set by direct assignment, so those keys are present even when a value is null.
 * The later fields are handed to JsonValues.putIfNotNull instead. Booleans are stored as 1 or 0
 * rather than true or false.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.AppInfo
import app.util.JsonValues
import java.util.HashMap

class AppInfoConverter : Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        // The unchecked cast means any input other than an AppInfo throws ClassCastException here
        // instead of producing a map.
        val result = input as AppInfo
        return HashMap<String, Any?>().apply {
            this["COHORT_ID"] = result.cohortId
            this["APP_VRS_CODE"] = result.appVrsCode
            this["DC_VRS_CODE"] = result.dcVrsCode
            this["DB_VRS_CODE"] = result.dbVrsCode
            this["ANDROID_VRS"] = result.androidVrs
            this["ANDROID_SDK"] = result.androidSdk
            this["CLIENT_VRS_CODE"] = result.clientVrsCode
            this["REPORT_CONFIG_REVISION"] = result.reportConfigRevision
            this["REPORT_CONFIG_ID"] = result.reportConfigId
            this["CONFIG_HASH"] = result.configHash
            this["TIME"] = result.time
            // Roaming is a plain Boolean and is written as 1 for true and 0 for false, so this key
            // is always present.
            this["NETWORK_ROAMING"] = if (result.networkRoaming) 1 else 0
            JsonValues.putIfNotNull(this, "PM_READ_PHONE_STATE", result.pmReadPhoneState)
            JsonValues.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", result.pmAccessFineLocation)
            JsonValues.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", result.pmAccessCoarseLocation)
            JsonValues.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", result.pmAccessBackgroundLocation)
            JsonValues.putIfNotNull(this, "EXOPLAYER_VERSION", result.exoplayerVersion)
            // The nullable flag keeps null through let, so only a known value becomes 1 or 0, and
            // null is passed on unchanged to putIfNotNull.
            JsonValues.putIfNotNull(this, "EXOPLAYER_DASH_AVAILABLE", result.exoplayerDashAvailable?.let { if (it) 1 else 0 })
            JsonValues.putIfNotNull(this, "KOTLIN_VERSION", result.kotlinVersion)
            JsonValues.putIfNotNull(this, "ANDROID_MIN_SDK", result.androidMinSdk)
        }
    }
}
