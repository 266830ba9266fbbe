package app.task.model

import app.task.job.JobResultEntry

/** The results that go to one data endpoint, oldest first. */
data class EndpointResults(val endpoint: String, val results: List<JobResultEntry>)
