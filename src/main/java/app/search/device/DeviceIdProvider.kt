/*
 * Supplies this device's identifier as a string.
 */
package app.search.device

interface DeviceIdProvider {
    fun getDeviceId(): String
}
