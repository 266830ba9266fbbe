/*
 * Lets callers ask about phone-state and location permissions; two of the answers are nullable.
 */
package app.sdk.core.data.permission

/**
 * The permission questions the SDK layer asks. A null answer counts as not granted.
 */
interface PermissionChecker {
    fun hasPhoneStatePermission(): Boolean?

    fun hasFineLocationPermission(): Boolean?

    fun hasCoarseLocationPermission(): Boolean

    fun hasBackgroundLocationPermission(): Boolean
}
