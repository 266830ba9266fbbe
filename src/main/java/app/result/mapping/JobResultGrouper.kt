package app.result.mapping

import app.task.job.JobResultEntry
import app.task.model.EndpointResults

/**
 * Groups [JobResultEntry]s so that they're in lists by their data endpoint.
 */
class JobResultGrouper : Converter<List<JobResultEntry>, List<EndpointResults>> {
    /**
     * The output follows HashMap key order, so endpoint groups come in no defined order. Only the
     * results within each group are sorted by time.
     */
    override fun map(input: List<JobResultEntry>): List<EndpointResults> {
        val groupedResults = HashMap<String, ArrayList<JobResultEntry>>()

        input.forEach { jobResult ->
            val dataEndpoint = jobResult.dataEndpoint

            if (dataEndpoint.isNotEmpty()) {
                // An existing list is appended to in place; otherwise a new one-item list is
                // started. The store below covers both cases.
                val resultsForEndpoint = groupedResults[dataEndpoint]?.also {
                    it.add(jobResult)
                } ?: arrayListOf(jobResult)

                groupedResults[dataEndpoint] = resultsForEndpoint
            } else {
                // Results without a data endpoint are not grouped
                jobResult.clear()
            }
        }

        // For each endpoint, sort its results with the time comparator.
        return groupedResults.keys.map { endpoint ->
            val results = groupedResults[endpoint]?.sortedWith(ResultTimeComparator()) ?: listOf()
            EndpointResults(endpoint, results)
        }
    }
}
