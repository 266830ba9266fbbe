/*
 * Turns task-table rows and job-result rows into TaskInfo, each mapper reading its own table's
 * column names.
 */
package app.sdk.mapper

import app.sdk.repository.TaskInfo

/** Maps a row of a task table. */
class TaskInfoMapper {
    /**
     * getValue throws when a column is missing, so a result row passed here fails.
     */
    fun map(row: Map<String, String>) = TaskInfo(row.getValue("name"), row.getValue("type"))
}

/** Maps a row of the job-result table to the task it belongs to. */
class JobResultTaskInfoMapper {
    fun map(row: Map<String, String>) = TaskInfo(row.getValue("task_name"), row.getValue("task_type"))
}
