/*
 * Keeps one process-wide set of SDK dependencies, plus nullable slots for a repository and two
 * mappers.
 */
package app.sdk

import app.sdk.data.SdkDependencies
import app.sdk.mapper.JobResultTaskInfoMapper
import app.sdk.mapper.TaskInfoMapper
import app.sdk.repository.TaskInfoRepository

/** The SDK's shared objects; the repository and mappers are created on first use. */
object ServiceLocator {
    /**
     * Created once, when the object is first used, so every caller shares the same in-memory task
     * store.
     */
    val dependencies = SdkDependencies()
    /**
     * Stays null until something assigns it, so readers must check it.
     */
    var activeTasksRepository: TaskInfoRepository? = null
    var taskInfoMapper: TaskInfoMapper? = null
    var jobResultTaskInfoMapper: JobResultTaskInfoMapper? = null
}
