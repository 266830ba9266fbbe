/*
 * The header shared by stored job results. duration defaults to null and clear to doing nothing,
 * so implementers override only what they use.
 */
package app.task.job

/**
 * One stored job result: the header fields every result carries.
 */
interface JobResultEntry {
    val id: Long
    val taskId: Long
    val taskName: String
    val jobId: String
    val dataEndpoint: String
    val timeOfResult: Long
    val duration: Long? get() = null

    /** Called on results that have no data endpoint and so are never uploaded. */
    fun clear() {}
}
