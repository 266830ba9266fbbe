/*
 * Maps each performance level to its colour resource. Colours are resolved through the application
 * instance, so no caller needs a Context. The when covers every constant, so adding a level stops
 * compilation until it gets a colour.
 */
package m.a.a.a.a.a.b.d0

import androidx.core.content.ContextCompat
import app.speedtest.model.ratings.PerformanceLevel
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R

/** The colours that tell performance levels apart. */
object ThemeColors {

    fun getColorForPerformance(level: PerformanceLevel): Int = color(
        when (level) {
            PerformanceLevel.ROCKET -> R.color.performance_rocket
            PerformanceLevel.AWESOME -> R.color.performance_awesome
            PerformanceLevel.VERY_GOOD -> R.color.performance_very_good
            PerformanceLevel.OK -> R.color.performance_ok
            PerformanceLevel.POOR -> R.color.performance_poor
        }
    )

    fun getColorRocketText(): Int = color(R.color.rocket_text)

    private fun color(id: Int): Int = ContextCompat.getColor(Application.getInstance(), id)
}
