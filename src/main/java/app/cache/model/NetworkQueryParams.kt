/*
 * Bounding box, zoom level and network type and id filters for a query.
 */
package app.cache.model

data class NetworkQueryParams(
  val maxLat: Double,
  val maxLng: Double,
  val minLat: Double,
  val minLng: Double,
  val zoom: Float,
  val networkTypes:List<String>,
  val networkIds:List<Int>
)
