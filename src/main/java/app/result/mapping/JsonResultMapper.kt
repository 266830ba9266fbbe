/*
 * Supplies the header handling shared by the storage mappers. parseHeader reads the six required
 * header keys, plus an optional duration, into a ResultHeader. createJsonObject writes the same
 * keys from any JobResultEntry, with jobId stored as job_type, and each subclass then adds its own
 * keys.
 */
package app.result.mapping

import app.task.job.JobResultEntry
import app.util.JsonValues
import org.json.JSONObject

/**
 * The header every stored result starts with. The second names are those the core record uses.
 */
data class ResultHeader(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val time: Long,
    val duration: Long?
) {
    /**
     * These are computed aliases: timestamp, type, name and source return time, jobType, taskName
     * and dataEndpoint.
     */
    val timestamp get() = time
    val type get() = jobType
    val name get() = taskName
    val source get() = dataEndpoint
}

/**
 * Converts between a stored JSON record and a typed result. A subclass overrides either
 * [fromJson] or [parse], and [toJson], which starts from [createJsonObject].
 */
abstract class JsonResultMapper<T : JobResultEntry> {
    /**
     * As in Converter, a subclass that overrides neither fromJson nor parse makes the two call
     * each other without end.
     */
    open fun fromJson(input: JSONObject): T = parse(input)
    open fun parse(input: JSONObject): T = fromJson(input)
    abstract fun toJson(input: T): JSONObject

    /** The header keys are required; only duration may be absent. */
    fun parseHeader(input: JSONObject) = ResultHeader(
        id = input.getLong("id"),
        taskId = input.getLong("task_id"),
        taskName = input.getString("task_name"),
        jobType = input.getString("job_type"),
        dataEndpoint = input.getString("data_endpoint"),
        time = input.getLong("time_of_result"),
        duration = JsonValues.longOrNull(input, "duration")
    )

    /**
     * putOpt leaves duration out when it is null. The getters in parseHeader throw JSONException
     * when any other header key is missing or has the wrong type.
     */
    fun createJsonObject(input: T): JSONObject = JSONObject()
        .put("id", input.id)
        .put("task_id", input.taskId)
        .put("task_name", input.taskName)
        .put("job_type", input.jobId)
        .put("data_endpoint", input.dataEndpoint)
        .put("time_of_result", input.timeOfResult)
        .putOpt("duration", input.duration)

    /**
     * Returns the same fresh object as createJsonObject; both names lead to one implementation.
     */
    fun headerToJson(input: T): JSONObject = createJsonObject(input)
}
