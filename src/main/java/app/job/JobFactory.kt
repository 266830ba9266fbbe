/*
 * Turns job type strings into Jobs.
 */
package app.job

import app.sdk.core.domain.jobs.JobCategory

/** One job of a task, named by its category. */
data class Job(val name: String, val taskId: Long)

/** Creates the jobs of the known categories; any other job type gives null. */
class JobFactory {
    /**
     * Matching is exact and case-sensitive against JobCategory constant names, so a type that
     * differs only in case gives null.
     */
    fun newJob(jobType: String, taskId: Long): Job? =
        JobCategory.values().firstOrNull { it.name == jobType }?.let { Job(it.name, taskId) }
}
