/*
 * Builds an ExecutionTask from a TaskInput in one call. The schedule config is converted through
 * the injected mapper, each job type becomes a job through the job factory, and both traffic lists
 * go through the trigger factory. The repositories, stats collector factory, system status and
 * config repository held here are passed to every task it creates, so all those tasks share the
 * same instances. The task id and name, along with isManual, isRetry and testId, are copied
 * straight from the input.
 */
package app.result.mapping

import app.system.SystemStatus
import app.job.JobFactory
import app.network.stats.TaskNetworkStatsCollectorFactory
import app.trigger.TriggerFactory
import app.task.model.ScheduleConfig
import app.task.model.TaskInput
import app.sdk.core.data.repository.ConfigRepository
import app.repository.DateTimeRepository
import app.repository.JobResultRepository
import app.repository.PrivacyRepository
import app.repository.SharedJobDataRepository
import app.repository.TaskStatsRepository
import app.schedule.ScheduleConfigData
import app.task.execution.ExecutionTask

/**
 * Factory to create an [ExecutionTask] from a [TaskInput], including creating its jobs.
 */
class TaskJobFactory(
    val dateTimeRepository: DateTimeRepository,
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: JobResultRepository,
    val scheduleConfigMapper: Converter<ScheduleConfig, ScheduleConfigData>,
    val sharedJobDataRepository: SharedJobDataRepository,
    val privacyRepository: PrivacyRepository,
    val systemStatus: SystemStatus,
    val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val taskStatsRepository: TaskStatsRepository,
    val configRepository: ConfigRepository
) {
    fun createJob(taskInput: TaskInput): ExecutionTask {
        val time = System.currentTimeMillis()
        // The execution id is the current wall-clock millis plus the task id's hash code, so
        // repeated runs of one task differ by the elapsed milliseconds. For example, a time of
        // 1000 and a hash code of 7 give 1007.
        val executionId = time + taskInput.taskId.hashCode()
        val scheduleConfigData = scheduleConfigMapper.map(taskInput.scheduleConfig)

        // Job types for which newJob returns null are dropped, so the task may carry fewer jobs
        // than jobTypes lists, or none at all.
        return ExecutionTask(
            id = executionId,
            taskId = taskInput.taskId,
            taskName = taskInput.taskName,
            jobs = taskInput.jobTypes.mapNotNull { jobFactory.newJob(it, taskInput.taskId) },
            sentTrafficRecords = triggerFactory.toTrafficRecords(taskInput.sentTraffic),
            receivedTrafficRecords = triggerFactory.toTrafficRecords(taskInput.receivedTraffic),
            scheduleConfig = scheduleConfigData,
            jobResultRepository = jobResultRepository,
            sharedJobDataRepository = sharedJobDataRepository,
            privacyRepository = privacyRepository,
            networkStatsCollectorFactory = taskNetworkStatsCollectorFactory,
            systemStatus = systemStatus,
            taskStatsRepository = taskStatsRepository,
            configRepository = configRepository,
            isManual = taskInput.isManual,
            isRetry = taskInput.isRetry,
            testId = taskInput.testId
        )
    }
}
