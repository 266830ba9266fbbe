/*
 * Every URL is baseUrl plus a path plus a query string. In that string the caller's pairs come
 * first, and the four DeviceInfo values always follow, all assembled by query.
 */
package app.cache.model

import java.net.URLEncoder

/**
 * Builds the coverage server's URLs. [baseUrl] is the server address setting and ends with '/'.
 */
class ApiService(
  val deviceInfo: DeviceInfo,
  private val baseUrl: String
) {

  fun createTileUrl(tileParams: TileParams, filter: CoverageMapFilterSettings): String =
    with(tileParams) { "${baseUrl}tiles/$zoom/$x/$y.png?" } + query(
      "net2g3g" to filter.is2g3gSelected,
      "net4g" to filter.is4gSelected,
      "net5g" to filter.is5gSelected,
      "networkId" to filter.selectedNetworkId,
      "colorBlind" to filter.isColorBlindMap)

  fun createCitiesUrl(): String = "${baseUrl}cities?" + query()

  fun createOperatorsUrl(params: NetworkQueryParams): String = "${baseUrl}operators?" + query(
    "maxLat" to params.maxLat,
    "maxLng" to params.maxLng,
    "minLat" to params.minLat,
    "minLng" to params.minLng,
    "zoom" to params.zoom,
    "networkTypes" to params.networkTypes.joinToString(","),
    "networkIds" to params.networkIds.joinToString(","))

  /**
   * Each value is stringified and UTF-8 form-encoded, then the pairs are joined with '&'; e.g.
   * networkTypes ["a", "b"] is joined to a,b and sent as networkTypes=a%2Cb.
   */
  private fun query(vararg pairs: Pair<String, Any>): String = (pairs.toList() + listOf(
    "versionCode" to deviceInfo.versionCode,
    "deviceId" to deviceInfo.deviceId,
    "deviceType" to deviceInfo.deviceType,
    "apiLevel" to deviceInfo.apiLevel
  )).joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode("$value", "UTF-8") }
}
