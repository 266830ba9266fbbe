/*
 * Wraps the TelephonyManager, which is null when the device has no such service, and answers SIM
 * and network queries through it. Reads that need a permission catch SecurityException and return
 * null. Callers therefore get the same null for "denied" and for "unknown". The plain SIM and
 * operator getters return null only when the manager is missing.
 */
package app.telephony

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.sdk.core.common.DeviceSdk

/**
 * Holds the device's TelephonyManager and answers the SIM and network questions asked of it.
 * Values that need a permission the app does not hold are null.
 */
class TelephonyHolder(private val context: Context, val sdkChecker: DeviceSdk) {

    val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    val subscriptions = Subscriptions()

    /**
     * An inner class so it can reach the holder's context. A missing list or an index past its end
     * yields null through the safe calls and getOrNull.
     */
    inner class Subscriptions {
        /** The active subscription at [index], as text, or null. */
        @SuppressLint("MissingPermission")
        fun describe(index: Int): String? = try {
            (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager)
                ?.activeSubscriptionInfoList?.getOrNull(index)?.toString()
        } catch (e: SecurityException) {
            null
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun imei(): String? = try {
        // Android O added getImei; before that only getDeviceId exists.
        if (sdkChecker.isAtLeastO()) telephonyManager?.imei else telephonyManager?.deviceId
    } catch (e: SecurityException) {
        null
    }

    fun simOperator(): String? = telephonyManager?.simOperator

    fun simOperatorName(): String? = telephonyManager?.simOperatorName

    fun simCountryIso(): String? = telephonyManager?.simCountryIso

    fun networkOperator(): String? = telephonyManager?.networkOperator
}
