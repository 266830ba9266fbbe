/*
 * Implements DeviceIdProvider by reading the id from the private "identity" preferences file.
 */
package app.identity

import android.content.Context
import app.search.device.DeviceIdProvider
import meteor.test.and.grade.internet.connection.speed.Application
import java.util.UUID

/**
 * The installation's device id: a random UUID made on first use and kept in the app's preferences.
 */
class Identity : DeviceIdProvider {
    override fun getDeviceId(): String {
        val preferences = Application.getInstance().getSharedPreferences("identity", Context.MODE_PRIVATE)
        // When nothing is stored, a fresh UUID is saved with apply, which writes in the
        // background, and later calls read that value back.
        return preferences.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("device_id", it).apply() }
    }
}
