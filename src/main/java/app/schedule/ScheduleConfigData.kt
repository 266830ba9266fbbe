/*
 * Wraps a task model's schedule as plain data through the Converter interface.
 */
package app.schedule

import app.result.mapping.Converter
import app.task.model.ScheduleConfig

/** The schedule of a running task; a repeat period of 0 means it runs once. */
data class ScheduleConfigData(val initialDelay: Long, val repeatPeriod: Long)

class ScheduleConfigMapper : Converter<ScheduleConfig, ScheduleConfigData> {
    /**
     * Both values pass through unchanged, keeping the model's units.
     */
    override fun map(input: ScheduleConfig) = ScheduleConfigData(input.initialDelay, input.repeatPeriod)
}
