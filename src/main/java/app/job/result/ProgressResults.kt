package app.job.result

import app.task.job.JobResultEntry

/** One traceroute hop, stored while the traceroute runs. */
data class TracerouteHopResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val hop: String,
    val endpoint: String,
    val ip: String
) : JobResultEntry

/** One UDP packet sent or echoed, stored while the UDP test runs. */
class UdpProgressResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val isSending: Boolean,
    val payloadSize: Int,
    val echoFactor: Int,
    val packetCount: Int,
    val echoCount: Int,
    val elapsedTimeSent: Long,
    val elapsedTimeEcho: Long,
    val timestamp: Long,
    val testId: ByteArray,
    val url: String,
    val testName: String
) : JobResultEntry
