package app.speedtest.stats

/** Totals over the saved results: tests, distinct places and the share (0 to 1) run on cell. */
class TestStats(val totalTests: Int = 0, val distinctLocations: Int = 0, val cellShare: Float = 0f)
