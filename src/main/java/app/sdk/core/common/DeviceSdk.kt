/*
 * Answers platform-version questions by comparing one level against Build.VERSION_CODES constants;
 * isAtLeastM and isAtLeastQ reuse other checks instead of repeating a threshold.
 */
package app.sdk.core.common

import android.os.Build

/**
 * Answers the platform-version questions of the SDK and the app. Every check reads [sdkInt].
 */
open class DeviceSdk {
    /**
     * Open, so a subclass that returns 29 makes isAtLeastQ true and isApi30OrAbove false without
     * reading Build.
     */
    open val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    fun requiresRuntimePermissions(): Boolean = sdkInt >= Build.VERSION_CODES.M

    fun isApi17OrAbove(): Boolean = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1

    fun isApi29OrAbove(): Boolean = sdkInt >= Build.VERSION_CODES.Q

    fun isApi30OrAbove(): Boolean = sdkInt >= Build.VERSION_CODES.R

    /**
     * Uses the same threshold, level 23, as requiresRuntimePermissions.
     */
    fun isAtLeastM(): Boolean = requiresRuntimePermissions()

    fun isAtLeastO(): Boolean = sdkInt >= Build.VERSION_CODES.O

    fun isAtLeastQ(): Boolean = isApi29OrAbove()

    fun isAtLeastS(): Boolean = sdkInt >= Build.VERSION_CODES.S

    /** Whether the splash screen and branding are shown at launch. */
    open fun isEnabled(): Boolean = true
}
