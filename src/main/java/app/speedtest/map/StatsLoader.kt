/*
 * Computes the map screen's summary counts on the IO dispatcher from three DAO queries, and
 * returns a default TestStats if any query throws.
 */
package app.speedtest.map

import app.speedtest.stats.TestStats
import app.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StatsLoader(val repository: SpeedTestRepository) {
    suspend fun load(): TestStats {
        return withContext(Dispatchers.IO) {
            try {
                val total = repository.dao.getCount()
                val locations = repository.dao.countDistinctLocations()
                val totalCell = repository.dao.totalTestsOnCell()
                // Avoids division by zero: with 8 tests, 3 of them on cell, the share is 0.375;
                // with no tests it is 0.
                val cellShare = (if (total > 0) totalCell * 1.0f / total else 0.0f)
                TestStats(total, locations, cellShare)
            } catch (e: Exception) {
                Utils.logError("SpeedtestResultPuller", e)
                TestStats()
            }
        }
    }
}
