/*
 * Checks what PermissionChecker reports for four location and phone permissions when all are
 * granted and when all are denied, at several SDK levels. Each call to answers builds a fresh
 * checker over a DeviceSdk with an overridden sdkInt, so one granted or denied state of the shadow
 * application is read as if on different platform versions.
 */
package app.permission

import android.Manifest
import app.sdk.core.common.DeviceSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionCheckerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val all = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /**
     * Returns the six checks in a fixed order, which the expected lists below follow: location,
     * fine, coarse, foreground, background and phone state.
     */
    private fun answers(sdkInt: Int): List<Boolean?> {
        val checker: AppPermissionChecker = PermissionChecker(context, object : DeviceSdk() { override val sdkInt = sdkInt })
        return listOf(checker.hasLocationPermission(), checker.hasFineLocationPermission(), checker.hasCoarseLocationPermission(),
            checker.hasForegroundPermissions(), checker.hasBackgroundLocationPermission(), checker.hasPhoneStatePermission())
    }

    @Test
    fun granted() {
        shadowOf(context).grantPermissions(*all)
        assertEquals(List(6) { true }, answers(35))
        // At SDK 28 every check still reads the granted state, so all six stay true.
        assertEquals(List(6) { true }, answers(28))
    }

    @Test
    fun denied() {
        shadowOf(context).denyPermissions(*all)
        assertEquals(List(6) { false }, answers(35))
        // Background location is no separate permission below API 29.
        assertEquals(listOf(false, false, false, false, true, false), answers(28))
        // Phone state needs no runtime grant below API 23.
        assertEquals(listOf(false, false, false, false, true, true), answers(22))
    }
}
