/*
 * Stores the coverage map's settings; only the three main zooms become floats, while the
 * network-rank zooms keep their integer form.
 */
package app.search.remoteconfig.model

/**
 * The coverage map's remote settings. The zooms are given as whole numbers and read as the Float
 * that the map takes.
 */
class MapConfig(
    defaultZoom: Int,
    minZoom: Int,
    maxZoom: Int,
    val is5gEnabled: Boolean,
    val networkRankMinZoom: Int,
    val networkRankMaxZoom: Int
) {
    /**
     * For example, 12 becomes 12.0f.
     */
    val defaultZoom: Float = defaultZoom.toFloat()
    val minZoom: Float = minZoom.toFloat()
    val maxZoom: Float = maxZoom.toFloat()

    /**
     * Prints the float zooms, for example defaultZoom=12.0.
     */
    override fun toString(): String =
        "MapConfig(defaultZoom=$defaultZoom, minZoom=$minZoom, maxZoom=$maxZoom, is5gEnabled=$is5gEnabled, " +
            "networkRankMinZoom=$networkRankMinZoom, networkRankMaxZoom=$networkRankMaxZoom)"
}
