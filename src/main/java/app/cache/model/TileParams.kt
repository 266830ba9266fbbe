/*
 * A map tile's x, y and zoom, placed into the tile URL path.
 */
package app.cache.model

data class TileParams(
  val x: Int,
  val y: Int,
  val zoom: Int
)
