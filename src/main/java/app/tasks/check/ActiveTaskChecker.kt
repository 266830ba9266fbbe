/*
 * Answers whether a manual task named "currently_running_tasks" is among the tasks returned by a
 * repository kept in ServiceLocator. On its first call, hasActiveTasks fills ServiceLocator's
 * mapper and repository slots and builds the repository from the dependency factories. Later calls
 * reuse whatever those slots hold, so this class shares that state with any other code reading
 * them.
 */
package app.tasks.check

import app.sdk.ServiceLocator
import app.sdk.mapper.JobResultTaskInfoMapper
import app.sdk.mapper.TaskInfoMapper
import app.sdk.repository.TaskInfoRepository
import app.speedtest.engine.EngineListener
import app.speedtest.engine.cache.TaskCache

class ActiveTaskChecker {
    var listener: EngineListener? = null
    val taskCache = TaskCache()

    /**
     * Each call queries getTasks again. An empty list gives false.
     */
    fun hasActiveTasks(): Boolean {
        val dependencies = ServiceLocator.dependencies
        // The shared repository and its mappers are created on first use
        if (ServiceLocator.activeTasksRepository == null) {
            val database = dependencies.database()
            // Each mapper slot is checked on its own, so a mapper already set elsewhere is kept
            // and reused rather than replaced.
            if (ServiceLocator.taskInfoMapper == null) {
                ServiceLocator.taskInfoMapper = TaskInfoMapper()
            }
            // The elvis throw only narrows the nullable slot to a non-null value. It fires only if
            // the slot is null when read here.
            val taskInfoMapper = ServiceLocator.taskInfoMapper
                ?: throw UninitializedPropertyAccessException("_taskInfoMapper")
            if (ServiceLocator.jobResultTaskInfoMapper == null) {
                ServiceLocator.jobResultTaskInfoMapper = JobResultTaskInfoMapper()
            }
            val jobResultTaskInfoMapper = ServiceLocator.jobResultTaskInfoMapper
                ?: throw UninitializedPropertyAccessException("_jobResultTaskInfoMapper")
            val taskDataSource = dependencies.taskDataSource()
            val secondaryTaskDataSource = dependencies.secondaryTaskDataSource()
            val resultDataSource = dependencies.resultDataSource()
            ServiceLocator.activeTasksRepository = TaskInfoRepository(
                database,
                taskInfoMapper,
                jobResultTaskInfoMapper,
                taskDataSource,
                secondaryTaskDataSource,
                resultDataSource
            )
        }
        // Whether the repository was built just now or earlier, it is read back from the shared
        // slot.
        val repository = ServiceLocator.activeTasksRepository
            ?: throw UninitializedPropertyAccessException("_activeTasksRepository")

        val activeTasks = repository.getTasks()
        // The name and the type must both match exactly, so a running task of any other type does
        // not count.
        return activeTasks.any { it.name == "currently_running_tasks" && it.type == "manual" }
    }
}
