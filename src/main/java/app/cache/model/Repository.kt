/*
 * Holds the TileUrlBuilder and reads a tile stream fully into memory, turning an IOException or a
 * null stream into null.
 */
package app.cache.model

import app.cache.modules.TileUrlBuilder
import java.io.IOException
import java.io.InputStream

class Repository(
  val tileUrlBuilder: TileUrlBuilder
) {

  /**
   * The tile image's bytes; null when there is no stream or it fails.
   */
  fun readTileBytes(stream: InputStream?): ByteArray? = try {
    stream?.readBytes()
  } catch (e: IOException) {
    null
  }
}
