/*
 * Compares timeOfResult values with Long.compareTo. Equal times give 0, so a stable sort such as
 * sortedWith keeps their existing order.
 */
package app.result.mapping

import app.task.job.JobResultEntry

/** Orders results by their time, oldest first. */
class ResultTimeComparator : Comparator<JobResultEntry> {
    override fun compare(a: JobResultEntry, b: JobResultEntry): Int = a.timeOfResult.compareTo(b.timeOfResult)
}
