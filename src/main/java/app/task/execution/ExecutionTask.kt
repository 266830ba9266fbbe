package app.task.execution

import app.job.Job
import app.network.stats.TaskNetworkStatsCollectorFactory
import app.repository.JobResultRepository
import app.repository.PrivacyRepository
import app.repository.SharedJobDataRepository
import app.repository.TaskStatsRepository
import app.schedule.ScheduleConfigData
import app.sdk.core.data.repository.ConfigRepository
import app.system.SystemStatus

/** One run of a task, with its jobs and what they store to and report through. */
data class ExecutionTask(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobs: List<Job>,
    val sentTrafficRecords: List<Long>,
    val receivedTrafficRecords: List<Long>,
    val scheduleConfig: ScheduleConfigData,
    val jobResultRepository: JobResultRepository,
    val sharedJobDataRepository: SharedJobDataRepository,
    val privacyRepository: PrivacyRepository,
    val networkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val systemStatus: SystemStatus,
    val taskStatsRepository: TaskStatsRepository,
    val configRepository: ConfigRepository,
    val isManual: Boolean,
    val isRetry: Boolean,
    val testId: String?
)
