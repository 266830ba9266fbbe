/*
 * Turns a ConfigInfo into a HashMap under fixed uppercase keys. Every entry is written by direct
 * assignment, so all twelve keys are present even when a value is null.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.ConfigInfo
import java.util.HashMap

class ConfigConverter : Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        // Input of any other type fails this cast with ClassCastException.
        val config = input as ConfigInfo
        return HashMap<String, Any?>().apply {
            this["TIME"] = config.time
            this["APP_VRS_CODE"] = config.appVrsCode
            this["DC_VRS_CODE"] = config.dcVrsCode
            this["DB_VRS_CODE"] = config.dbVrsCode
            this["ANDROID_VRS"] = config.androidVrs
            this["ANDROID_SDK"] = config.androidSdk
            this["CLIENT_VRS_CODE"] = config.clientVrsCode
            this["COHORT_ID"] = config.cohortId
            this["REPORT_CONFIG_REVISION"] = config.reportConfigRevision
            this["REPORT_CONFIG_ID"] = config.reportConfigId
            this["CONFIG_HASH"] = config.configHash
            // REFLECTION is the only key here that AppInfoConverter does not also write; the other
            // eleven share its key names.
            this["REFLECTION"] = config.reflection
        }
    }
}
