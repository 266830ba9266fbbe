package app.search.apps

import app.speedtest.model.ratings.PerformanceLevel

/** One app of a result's apps JSON: its name, drawable name and expected level. */
data class TestedApp(val name: String, val iconPath: String, val performance: PerformanceLevel)
