package app.task.model

/** When a task first runs and how often it repeats, in ms. */
data class ScheduleConfig(val initialDelay: Long, val repeatPeriod: Long)

/** A stored task as the scheduler hands it over. */
data class TaskInput(
    val taskId: Long,
    val taskName: String,
    val jobTypes: List<String>,
    val sentTraffic: String,
    val receivedTraffic: String,
    val scheduleConfig: ScheduleConfig,
    val isManual: Boolean,
    val isRetry: Boolean,
    val testId: String?
)
