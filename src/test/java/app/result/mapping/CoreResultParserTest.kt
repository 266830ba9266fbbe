/*
 * Checks that CoreResultParser reads a stored core record with every section and writes it back
 * unchanged, and that CoreResultMapper turns broken sections into null while keeping the rest.
 * Each section is itself JSON text held as a string field of the record, so stored builds one base
 * record and lays the sections and any overrides over it, and normalize parses both sides into
 * sorted maps before they are compared. parse and toJson work as a pair: what toJson writes must
 * parse back to an equal item.
 */
package app.result.mapping

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreResultParserTest {

    /**
     * One small body per section name; a test swaps any of them out through the overrides of
     * stored.
     */
    private val sections = mapOf(
        "SERVICE_STATE" to """{"is_manual":false,"is_roaming":true,"operator_numeric":"26201","state":0}""",
        "PERMISSION_STATE" to """{"has_read_phone_state":0,"has_fine_location":0,"has_coarse_location":-1}""",
        "LOCATION_DATA" to """{"latitude":52.5,"longitude":13.4,"age":3,"mocking_enabled":false,"provider":"gps"}""",
        "LOCATION_SETTINGS" to """{"location_enabled":true}""",
        "SUBSCRIPTIONS" to """{"active_count":1,"carrier_name":"T","is_data_sim":true}""",
        "TELEPHONY_DATA" to """{"call_state":0,"data_activity":1,"data_state":2,"is_network_roaming":false,"network_type":13}""",
        "DEVICE_SETTINGS" to """{"IS_DATA_ENABLED":true,"PREFERRED_NETWORK_MODE":9}""",
        "SYSTEM_STATUS" to """{"is_device_idle":false,"app_standby_bucket":10}""",
        "WIFI_STATUS" to """{"ssid":"home","rssi":-50,"freq":5180,"scan_age":12}""",
        "DHCP_STATUS" to """{"dns1":1,"lease_dur":3600}""",
        "NETWORK_CAPABILITY" to """{"is_eims_emergencyReachable":false,"is_transport_wifi":true,"downstream_bandwidth_kbps":1000}""",
        "BATTERY_STATUS" to """{"current_battery_level":80,"current_battery_technology":"Li-ion","current_battery_present":true}""",
        "CELL_INFO_GSM" to """{"gsm_cid":1,"gsm_level":2}""",
        "CELL_INFO_LTE" to """{"lte_ci":5,"lte_cell_info_connection_status":1}""",
        "CELL_INFO_CDMA" to """{"cdma_lat":1,"cdma_evdo_snr":2}""",
        "CELL_INFO_WCDMA" to """{"wcdma_cid":3,"cs_wcdma_dbm":-90}""",
        "SIM_CARRIER" to """{"sim_carrier_id":1,"sim_carrier_name":"T"}""",
        "LTE_REFLECTION" to """{"lte_rsrp_reflection":-100}""",
        "SCREEN_STATUS" to """{"is_screen_on":true,"is_screen_locked":false}""",
        "ESIM_STATUS" to """{"esim_is_enabled":true,"esim_os_version":"1.2"}""",
        "SIGNAL_STRENGTH_FIELDS" to """{"gsm_signal_strength":20,"signal_strength_time":4}""",
        "DATA_USAGE" to """{"delta_tx_bytes_wifi":100,"tot_rx_packets_cell":7}""",
        "TELEPHONY_DISPLAY_INFO" to """{"display_network_type_int":13,"display_network_type_update_time":6}""",
        "LAST_PUBLIC_IP" to """{"last_public_ip":"203.0.113.9","last_public_ip_timestamp":8}""",
        "TELEPHONY_PHYSICAL_CHANNEL_CONFIG" to """{"physical_channel_config_string":"cfg"}"""
    )

    /**
     * Overrides are put after the sections, so a key present in both ends up with the override's
     * text.
     */
    private fun stored(overrides: Map<String, String> = emptyMap()) = JSONObject(
        """{"id":7,"task_id":7,"task_name":"core","job_type":"CORE","data_endpoint":"https://upload.test",
        "time_of_result":1000,"duration":30,"device_sdk_int":"35","app_version":"51","CLIENT_VRS_CODE":52,
        "DC_VRS_CODE":"3","ANDROID_VRS":"15","DB_VRS_CODE":2,"REPORT_CONFIG_REVISION":4,"REPORT_CONFIG_ID":9,
        "CONFIG_HASH":"abc","COHORT_ID":"c1","NETWORK_CONNECTION_TYPE":1,"CELLS_INFO":"[]","EXPERIMENTAL":"x",
        "ELAPSED_REAL_TIME":5000}"""
    ).apply { (sections + overrides).forEach { (key, value) -> put(key, value) } }

    /** Sections are JSON text inside the record, so they are compared as parsed objects. */
    private fun normalize(value: Any?): Any? = when {
        value is JSONObject -> value.keys().asSequence().associateWith { normalize(value.get(it)) }.toSortedMap()
        // Only strings that begin with a brace are parsed; everything else, numbers included, is
        // compared by its text, so 35 and "35" count as equal.
        value is String && value.startsWith("{") -> normalize(JSONObject(value))
        else -> value.toString()
    }

    @Test
    fun recordWithEverySectionWritesBackTheSameJson() {
        val parser = CoreResultParser()
        val input = stored()

        val item = parser.parse(input)
        val written = parser.toJson(item)

        assertEquals(normalize(input), normalize(written))
        // A second parse of the written text must give an item equal to the first, so nothing that
        // toJson writes may be lost when it is read again.
        assertEquals(item, parser.parse(JSONObject(written.toString())))
        assertEquals(7L, item.taskId)
        assertEquals("https://upload.test", item.dataEndpoint)
        // DATA_USAGE is the section read into trafficStats; its delta_tx_bytes_wifi of 100 shows
        // up here.
        assertEquals(100L, item.trafficStats?.deltaTxBytesWifi)
    }

    @Test
    fun brokenSectionsBecomeNullAndTheRestStays() {
        // Three ways a section can break: text that is not JSON, an object missing most of its
        // keys, and an unterminated array. Each affected field must be null, while the other
        // sections, such as the location with its gps provider, are still read.
        val item = CoreResultMapper(CoreResultParser()).fromJson(stored(mapOf(
            "SERVICE_STATE" to "{not json",
            "PERMISSION_STATE" to """{"has_read_phone_state":0}""",
            "DATA_USAGE" to "[1,2"
        )).toString())

        assertNull(item.serviceState)
        assertNull(item.permissionState)
        assertNull(item.trafficStats)
        assertNotNull(item.networkState)
        assertEquals("gps", item.locationInfo?.provider)
    }
}
