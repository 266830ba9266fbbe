/*
 * Feeds ReportJsonMapper a mixed list of stored job results and checks the JSON report it builds,
 * then checks how ResultSummaryConverter reduces latency samples to statistics. The mapper gathers
 * results by task: each task gives as many reports as its largest group has members, a single
 * result repeats into every report of its task, and an installation block stands beside the
 * reports. The converter is traced over four samples, one of them negative, and over an empty
 * list, and revert must hand the samples back.
 */
package app.report.convert

import app.report.IpInfo
import app.report.ResultGroup
import app.report.SpeedInfo
import app.report.UploadResult
import app.result.mapping.CoreResultParser
import app.sdk.core.net.test.latency.ResultStats.Endpoint
import app.sdk.core.net.test.latency.ResultStats.ResultInput
import app.sdk.core.report.job.result.SpeedResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportJsonMapperTest {

    /**
     * Each upload keeps its own id and speed, so the three group members can be told apart in the
     * reports; the shared 4 comes back as SP_UL_THREADS in every speeds report.
     */
    private fun upload(id: Long, speed: Long) = UploadResult(id, 1, "speeds", "UPLOAD", "https://e.test", 100 + id,
        40, speed, speed - 100, 1_000_000, null, null, null, "cdn", "10.0.0.1", "up.test", 4, 0, null, 1, 500, 450, 15000)

    @Test
    fun twoTasksWithAGroupOfThreeGiveFourSortedReports() {
        val mapper = KoinJavaComponent.get(ReportJsonMapper::class.java)
        // Task 1 holds a group of three uploads and a group of two IPs, so it gives three reports;
        // task 2 holds one IP and one core record, so it gives one, four in all.
        val results = listOf(
            SpeedInfo(1, 1, "speeds", "SPEED", "https://e.test", 100),
            ResultGroup(2, 1, "speeds", "UPLOAD", "https://e.test", 100, listOf(upload(3, 9000), upload(4, 8000), upload(5, 7000))),
            // A smaller group in the same task: only the first two reports carry its results.
            ResultGroup(7, 1, "speeds", "PUBLIC_IP", "https://e.test", 100, listOf(
                IpInfo(8, 1, "speeds", "PUBLIC_IP", "https://e.test", 100, "198.51.100.1", null),
                IpInfo(9, 1, "speeds", "PUBLIC_IP", "https://e.test", 100, "198.51.100.2", null))),
            IpInfo(6, 2, "daily", "PUBLIC_IP", "https://e.test", 200, "203.0.113.9", null),
            CoreResultParser().parse(JSONObject(
                """{"id":2,"task_id":2,"task_name":"daily","job_type":"CORE","data_endpoint":"https://e.test",
                "time_of_result":200,"device_sdk_int":"35","app_version":"51","CLIENT_VRS_CODE":52,"DC_VRS_CODE":"3",
                "ANDROID_VRS":"15","DB_VRS_CODE":2,"REPORT_CONFIG_REVISION":4,"REPORT_CONFIG_ID":9,"CONFIG_HASH":"h",
                "COHORT_ID":"c1","WIFI_STATUS":"{\"link_psd\":300,\"is_hidden_ssid\":true}"}"""
            ))
        )

        val root = JSONObject(mapper.map(results) as String)

        assertEquals(listOf("installation", "reports"), root.keys().asSequence().toList())
        val installation = root.getJSONObject("installation")
        assertEquals(0, installation.getInt("IS_CORE_ENABLED"))
        assertTrue(installation.has("MODEL") && installation.has("DEVICE_ID"))
        val reports = root.getJSONArray("reports").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        assertEquals(4, reports.size)
        reports.forEach { report ->
            val keys = report.keys().asSequence().toList()
            // Report keys must come out sorted, whatever order they were added in.
            assertEquals(keys.sorted(), keys)
        }
        val speeds = reports.filter { it.getString("NAME") == "speeds" }
        assertEquals(listOf(9000, 8000, 7000), speeds.map { it.getInt("SP_UL_SPEED") })
        assertEquals(listOf("198.51.100.1", "198.51.100.2", null), speeds.map { it.optString("PUBLIC_IP", null) })
        assertTrue(speeds.all { it.getLong("SPEED") == 0L && it.getInt("SP_UL_THREADS") == 4 })
        val daily = reports.single { it.getString("NAME") == "daily" }
        assertEquals("203.0.113.9", daily.getString("PUBLIC_IP"))
        // Core fields are renamed on the way: app_version becomes APP_VRS_CODE and device_sdk_int
        // becomes ANDROID_SDK, both kept as text, and WIFI_STATUS is unpacked, with its true
        // hidden-SSID flag written as 1.
        assertEquals(listOf(52, "51", "35", 300, 1), listOf("CLIENT_VRS_CODE", "APP_VRS_CODE", "ANDROID_SDK",
            "WF_LINK_SPD", "WF_HIDDEN_SSID").map { daily.get(it) })
        assertFalse(daily.has("LOCAL_IPS") || daily.has("SPEED"))
    }

    @Test
    fun summaryOfFourSamples() {
        val converter = ResultSummaryConverter()
        val input = ResultInput(Endpoint("cdn", "https://l.test"), "l.test", "10.0.0.4", listOf(12.5f, 30f, -1f, 20f))

        val result = converter.convert(input) as SpeedResult

        // Sorted, the samples are -1, 12.5, 20 and 30, so the median 16.25 is the midpoint of 12.5
        // and 20 with the negative sample counted; the mean 20.833 is 62.5 / 3 over the
        // non-negative samples only, succ is 3 of 4, and min turns 12.5 into 13.
        assertEquals(16.25f, result.median, 0f)
        assertEquals(13, result.min)
        assertEquals(30, result.max)
        assertEquals(4, result.nr)
        assertEquals(0.75f, result.succ, 0f)
        assertEquals(20.833f, result.mean, 0.001f)
        assertEquals("[12.500,30.000,-1.000,20.000]", result.list)
        assertEquals(input.results, (converter.revert(result) as ResultInput).results)
    }

    @Test
    fun summaryWithoutSamples() {
        val result = ResultSummaryConverter().convert(ResultInput(Endpoint("cdn", "u"), null, null, emptyList())) as SpeedResult

        // With no samples every statistic falls back to -1, and only the count reads 0.
        assertEquals(listOf(-1f, -1f, -1f), listOf(result.median, result.succ, result.mean))
        assertEquals(listOf(-1, -1, 0), listOf(result.min, result.max, result.nr))
    }
}
