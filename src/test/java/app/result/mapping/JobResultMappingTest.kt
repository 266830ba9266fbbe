/*
 * Checks the job result mappers by writing each result to JSON text and reading it back, then
 * checks JobResultGrouper and TaskJobFactory.createJob. The stored extension turns a result into
 * JSON, then into text and back into a result, so every mapper must read what it writes in the
 * form it takes after storage. The grouper test uses a local Entry whose clear call can be
 * observed, and the factory test builds a task from a TaskInput with empty collaborators.
 */
package app.result.mapping

import app.job.JobFactory
import app.job.result.TracerouteHopResult
import app.network.stats.TaskNetworkStatsCollectorFactory
import app.report.TracerouteResult
import app.report.UdpResult
import app.report.UploadResult
import app.repository.JobResultRepository
import app.repository.PrivacyRepository
import app.repository.SharedJobDataRepository
import app.repository.SystemDateTimeRepository
import app.repository.TaskStatsRepository
import app.schedule.ScheduleConfigData
import app.schedule.ScheduleConfigMapper
import app.sdk.core.data.repository.DefaultConfigRepository
import app.system.SystemStatus
import app.task.job.JobResultEntry
import app.task.model.ScheduleConfig
import app.task.model.TaskInput
import app.trigger.TriggerFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobResultMappingTest {

    /**
     * The JSON is turned into text and parsed again, so the reader sees only what survives as
     * plain JSON text and no objects kept over from writing.
     */
    private fun <T : JobResultEntry> JsonResultMapper<T>.stored(result: T): T = fromJson(JSONObject(toJson(result).toString()))

    @Test
    fun uploadUdpAndTracerouteResultsRoundTrip() {
        val upload = UploadResult(1, 2, "speeds", "UPLOAD", "https://e.test", 100, 40, 9000, 8800, 1_000_000, null,
            "[1, 2]", "[3, 4]", "cdn", "10.0.0.1", "up.test", 4, 0, null, 1, 500, 450, 15000)
        assertEquals(upload, UploadResultMapper().stored(upload))
        // A copy with a different lastTime must round-trip as well, so that field is both written
        // and read.
        assertEquals(upload.copy(lastTime = 77), UploadResultMapper().stored(upload.copy(lastTime = 77)))

        val udp = UdpResult(3, 2, "speeds", "UDP", "https://e.test", 101, 50, 64, 100, 2.5f, "prov", null, "udp.test",
            "[1]", "[2]", null, true, "ev", "udp1")
        assertEquals(udp, UdpResultMapper().stored(udp))

        val trace = TracerouteResult(4, 2, "speeds", "TRACEROUTE", "https://e.test", 102,
            JSONArray("""[{"hop":1}]"""), JSONArray(), "tr.test", "10.0.0.2")
        val back = TracerouteResultMapper().stored(trace)
        // JSONArray has no value equality, so both arrays are set to null for the comparison and
        // the traceroute is checked by its text instead.
        assertEquals(trace.copy(traceroute = null, events = null), back.copy(traceroute = null, events = null))
        assertEquals("""[{"hop":1}]""", back.traceroute.toString())

        val hop = TracerouteHopResult(5, 2, "speeds", "TRACEROUTE", "https://e.test", 103, "1", "tr.test", "10.0.0.3")
        assertEquals(hop, TracerouteProgressResultMapper().stored(hop))
    }

    @Test
    fun udpProgressResultIsReadFromItsStoredText() {
        val progress = UdpProgressResultMapper().fromJson(
            """{"id":6,"task_id":2,"task_name":"speeds","job_type":"UDP","data_endpoint":"https://e.test",
            "time_of_result":104,"JOB_RESULT_KEY_IS_SENDING_RESULT":true,"JOB_RESULT_PAYLOAD_LENGTH":64,
            "JOB_RESULT_ECHO_FACTOR":2,"JOB_RESULT_SEQUENCE_NUMBER":10,"JOB_RESULT_ECHO_SEQUENCE_NUMBER":9,
            "JOB_RESULT_ELAPSED_SEND_TIME":11,"JOB_RESULT_ELAPSED_RECEIVED_TIME":12,"JOB_RESULT_SEND_TIME":13,
            "JOB_RESULT_TEST_ID":"t1","JOB_RESULT_URL":"udp.test","JOB_RESULT_TEST_NAME":"udp1"}"""
        )
        // The fields come from keys with other names: timestamp is JOB_RESULT_SEND_TIME (13),
        // packetCount the sequence number (10), echoCount the echo sequence number (9), and testId
        // the bytes of the id text.
        assertEquals(listOf(6L, 2L, 104L, 13L), listOf(progress.id, progress.taskId, progress.timeOfResult, progress.timestamp))
        assertEquals(listOf(true, 10, 9), listOf(progress.isSending, progress.packetCount, progress.echoCount))
        assertArrayEquals("t1".toByteArray(), progress.testId)
    }

    /**
     * A bare result whose id is its time and whose clear call sets a flag, so the grouper's
     * handling of each entry can be observed.
     */
    private class Entry(override val dataEndpoint: String, override val timeOfResult: Long) : JobResultEntry {
        override val id = timeOfResult
        override val taskId = 1L
        override val taskName = "t"
        override val jobId = "CORE"
        var cleared = false
        override fun clear() { cleared = true }
    }

    @Test
    fun resultsAreGroupedByEndpointInTimeOrder() {
        val unsent = Entry("", 5)
        // The entry with an empty endpoint must be cleared and left out; the rest are grouped by
        // endpoint and sorted by time, so the times 30, 10 and 20 under a become 10, 20, 30.
        val input = listOf(Entry("a", 30), Entry("b", 20), Entry("a", 10), unsent, Entry("a", 20))

        val groups = JobResultGrouper().map(input).associate { it.endpoint to it.results.map { r -> r.timeOfResult } }

        assertEquals(mapOf("a" to listOf(10L, 20L, 30L), "b" to listOf(20L)), groups)
        assertTrue(unsent.cleared)
    }

    @Test
    fun createJobMakesTheJobsTheFactoryKnows() {
        val factory = TaskJobFactory(
            SystemDateTimeRepository(), TriggerFactory(), JobFactory(), object : JobResultRepository {}, ScheduleConfigMapper(),
            object : SharedJobDataRepository {}, object : PrivacyRepository {}, object : SystemStatus {},
            object : TaskNetworkStatsCollectorFactory {}, object : TaskStatsRepository {}, DefaultConfigRepository()
        )
        // Of the two job names only VIDEO is known to the factory, so NOT_A_JOB is dropped; the
        // traffic records arrive as JSON text and come back as longs.
        val input = TaskInput(42, "manual", listOf("VIDEO", "NOT_A_JOB"), "[100, 200]", "[]",
            ScheduleConfig(10, 0), isManual = true, isRetry = false, testId = "t1")

        val before = System.currentTimeMillis()
        val task = factory.createJob(input)

        assertEquals(listOf("VIDEO"), task.jobs.map { it.name })
        assertEquals(listOf(100L, 200L), task.sentTrafficRecords)
        assertEquals(ScheduleConfigData(10, 0), task.scheduleConfig)
        assertEquals(listOf(42L, "manual", true), listOf(task.taskId, task.taskName, task.isManual))
        // The task id is the current time in milliseconds plus the task id: taken at 1000 ms with
        // task 42 it is 1042, so it must fall between before + 42 and the time after the call plus
        // 42.
        assertTrue(task.id in before + 42..System.currentTimeMillis() + 42)
    }
}
