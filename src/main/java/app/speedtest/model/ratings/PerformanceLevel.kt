/*
 * Declaration order, not value, ranks the levels: a lower ordinal is better.
 */
package app.speedtest.model.ratings

/** How well a result serves something, best first after ROCKET; value is the level's display code. */
enum class PerformanceLevel(val value: Int) {
    ROCKET(4), AWESOME(0), VERY_GOOD(1), OK(2), POOR(3)
}
