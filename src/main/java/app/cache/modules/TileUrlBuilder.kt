/*
 * Holds the ApiService that UrlTileProvider uses to create tile URLs.
 */
package app.cache.modules

import app.cache.model.ApiService

class TileUrlBuilder(
  val tileUrlFactory: ApiService
)
