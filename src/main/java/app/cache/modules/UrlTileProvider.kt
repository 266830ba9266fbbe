/*
 * Supplies map tiles over HTTPS. Each getTile call builds a URL from the tile coordinates and the
 * current coverageFilter through the Repository's ApiService, opens a GET connection and hands the
 * response stream to the Repository, which reads it into bytes for a 256×256 tile. Replacing
 * coverageFilter changes the URLs of tiles fetched after that.
 */
package app.cache.modules

import app.cache.model.CoverageMapFilterSettings
import app.cache.model.Repository
import app.cache.model.TileParams
import com.google.android.libraries.maps.model.Tile
import com.google.android.libraries.maps.model.TileProvider
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class UrlTileProvider(
  val tileFactory: Repository
): TileProvider {

  /**
   * Starts with 2G/3G and 4G on, 5G and colour-blind off, and network id 0.
   */
  var coverageFilter = CoverageMapFilterSettings(true, true, false, false, 0, "", "")

  override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
    val tileParams = TileParams(
      x = x,
      y = y,
      zoom = zoom
    )
    var stream: InputStream? = null
    try {
      val url = tileFactory.tileUrlBuilder.tileUrlFactory.createTileUrl(tileParams, coverageFilter)
      val connection = URL(url).openConnection() as HttpsURLConnection
      connection.requestMethod = "GET"
      // Both timeouts are 60000 ms, or 60 seconds.
      connection.connectTimeout = 60000
      connection.readTimeout = 60000
      connection.connect()
      stream = connection.inputStream
    } catch (e: IOException) {
      // a failed request leaves the stream null
    }
    // use closes the stream after reading, and after a failed request readTileBytes receives null.
    return stream.use { Tile(256, 256, tileFactory.readTileBytes(it)) }
  }

}
