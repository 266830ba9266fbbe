/*
 * Builds a slash-separated label from the selected generations, e.g. 2G/3G plus 5G gives
 * "2G/3G/5G"; nothing selected gives an empty string.
 */
package app.cache.model

import app.search.mapper.NetworkTypeMapper

class NetworkTypeLabelMapper : NetworkTypeMapper {

  override fun map(input: Any): String {
    // Any input of another type throws ClassCastException.
    input as CoverageMapFilterSettings
    val sb = StringBuilder()
    with(input) {
      if(is2g3gSelected) { sb.append("2G/3G")}
      if(is4gSelected) {
        if(is2g3gSelected) { sb.append('/') }
        sb.append("4G") }
      if(is5gSelected) {
        if(is4gSelected || is2g3gSelected) { sb.append('/') }
        sb.append("5G") }
    }
    return sb.toString()
  }

}
