/*
 * Four interfaces with no members; implementations and injection points use them only as types.
 */
package app.repository

// What a running task stores its results, shared job data, privacy choices and statistics in.
interface JobResultRepository
interface SharedJobDataRepository
interface PrivacyRepository
interface TaskStatsRepository
