/*
 * Answers permission checks for the app through EasyPermissions: arePermissionsGranted checks
 * against the stored context, and hasPermissionsInFragment takes its result from
 * EasyPermissions.somePermissionDenied for a fragment. Every check except hasLocationPermission
 * and hasFragmentPermissions returns true without asking EasyPermissions when its version
 * condition does not hold. Those conditions are deviceSdk.requiresRuntimePermissions() or, for
 * background location, API 29. hasFineLocationAccess and hasPhoneStateAccess OR the context result
 * with the fragment result, so either one returning true is enough.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import androidx.fragment.app.Fragment

import pub.devrel.easypermissions.EasyPermissions

import app.sdk.core.common.DeviceSdk

class PermissionChecker(val context: Context, val deviceSdk: DeviceSdk) : AppPermissionChecker
{
    override fun hasLocationPermission() : Boolean
    {
        return arePermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    // InlinedApi is suppressed because ACCESS_BACKGROUND_LOCATION is only read on the branch
    // guarded by sdkInt >= Q.
    @SuppressLint("InlinedApi")
    override fun hasBackgroundLocationPermission() : Boolean
    {
        // Background location is only a separate permission from API 29 on
        return if (deviceSdk.sdkInt >= Build.VERSION_CODES.Q)
        {
            arePermissionsGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        else
        {
            // Below Q the check counts as passed. For example, sdkInt 28 returns true without
            // asking EasyPermissions.
            true
        }
    }

    override fun hasFineLocationAccess(fragment : Fragment) : Boolean
    {
        var hasFineLocationAccess = true
        // When deviceSdk reports that runtime permissions are not required, the initial true is
        // returned unchanged.
        if (deviceSdk.requiresRuntimePermissions())
        {
            val hasFineLocationAccessByContext = arePermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            val hasFineLocationAccessByFragment =
                    hasPermissionsInFragment(fragment, Manifest.permission.ACCESS_FINE_LOCATION)
            // Both lookups run before the OR, so the fragment call is made even when the context
            // check already returned true.
            hasFineLocationAccess = hasFineLocationAccessByContext || hasFineLocationAccessByFragment
        }
        return hasFineLocationAccess
    }

    override fun hasPhoneStateAccess(fragment : Fragment) : Boolean
    {
        var hasPhoneStateAccess = true
        if (deviceSdk.requiresRuntimePermissions())
        {
            val hasPhoneStateAccessByContext = arePermissionsGranted(Manifest.permission.READ_PHONE_STATE)
            val hasPhoneStateAccessByFragment =
                    hasPermissionsInFragment(fragment, Manifest.permission.READ_PHONE_STATE)
            hasPhoneStateAccess = hasPhoneStateAccessByContext || hasPhoneStateAccessByFragment
        }
        return hasPhoneStateAccess
    }

    override fun hasPhoneStatePermission() : Boolean
    {
        // Unlike hasPhoneStateAccess, this consults only the context and never a fragment.
        return if (deviceSdk.requiresRuntimePermissions())
        {
            arePermissionsGranted(Manifest.permission.READ_PHONE_STATE)
        }
        else true
    }

    override fun hasFragmentPermissions(fragment : Fragment, vararg perms : String) : Boolean
    {
        return hasPermissionsInFragment(fragment, *perms)
    }

    // With several permissions, EasyPermissions.hasPermissions returns true only if every one of
    // them is granted to the context.
    override fun arePermissionsGranted(vararg perms : String) : Boolean
    {
        return EasyPermissions.hasPermissions(context, *perms)
    }

    fun hasPermissionsInFragment(fragment : Fragment, vararg perms : String) : Boolean
    {
        return EasyPermissions.somePermissionDenied(fragment, *perms)
    }
}
