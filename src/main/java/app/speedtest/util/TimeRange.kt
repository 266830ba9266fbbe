/*
 * Half of Long.MAX_VALUE reaches back before any epoch time, so ALL_TIME admits every result.
 */
package app.speedtest.util

/** How far back results are shown; results since now minus [lengthMillis] count. */
enum class TimeRange(val lengthMillis: Long) {
    ALL_TIME(Long.MAX_VALUE / 2)
}
