/*
 * Lists the kinds of job; VIDEO is the only one.
 */
package app.sdk.core.domain.jobs

/** Job kinds whose name selects extra library dependencies. */
enum class JobCategory {
    VIDEO
}
