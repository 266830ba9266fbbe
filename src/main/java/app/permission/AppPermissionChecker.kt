/*
 * Implementations supply the abstract checks, and the default methods build on them. Fine location
 * delegates to hasLocationPermission, coarse and foreground location go through
 * arePermissionsGranted, and the rationale query asks the fragment directly. Foreground passes
 * both coarse and fine location in a single arePermissionsGranted call.
 */
package app.permission

import android.Manifest
import androidx.fragment.app.Fragment

/**
 * The app's permission queries, on top of the SDK ones.
 */
interface AppPermissionChecker : app.sdk.core.data.permission.PermissionChecker {
    fun hasLocationPermission(): Boolean

    override fun hasBackgroundLocationPermission(): Boolean

    fun hasFineLocationAccess(fragment: Fragment): Boolean

    fun hasPhoneStateAccess(fragment: Fragment): Boolean

    override fun hasPhoneStatePermission(): Boolean

    fun hasFragmentPermissions(fragment: Fragment, vararg perms: String): Boolean

    fun arePermissionsGranted(vararg perms: String): Boolean

    override fun hasFineLocationPermission(): Boolean = hasLocationPermission()

    override fun hasCoarseLocationPermission(): Boolean = arePermissionsGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasForegroundPermissions(): Boolean =
        arePermissionsGranted(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    fun shouldShowRationale(fragment: Fragment, permission: String): Boolean =
        fragment.shouldShowRequestPermissionRationale(permission)
}
