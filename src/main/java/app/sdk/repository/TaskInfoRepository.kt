/*
 * Merges the three task tables into one TaskInfo list, applying to each table the mapper that fits
 * its columns.
 */
package app.sdk.repository

import app.sdk.data.TaskDataSource
import app.sdk.data.TaskDatabase
import app.sdk.mapper.JobResultTaskInfoMapper
import app.sdk.mapper.TaskInfoMapper

class TaskInfo(val name: String, val type: String)

/** Lists the tasks the SDK knows of: scheduled, user-started, and those with unsent results. */
class TaskInfoRepository(
    private val database: TaskDatabase,
    private val taskInfoMapper: TaskInfoMapper,
    private val jobResultTaskInfoMapper: JobResultTaskInfoMapper,
    private val taskDataSource: TaskDataSource,
    private val secondaryTaskDataSource: TaskDataSource,
    private val resultDataSource: TaskDataSource
) {
    /**
     * The order is scheduled tasks, then user-started tasks, then result rows. A task present in
     * several tables appears once for each row, because nothing merges duplicates.
     */
    fun getTasks(): List<TaskInfo> = synchronized(database) {
        (taskDataSource.rows() + secondaryTaskDataSource.rows()).map(taskInfoMapper::map) +
            resultDataSource.rows().map(jobResultTaskInfoMapper::map)
    }
}
