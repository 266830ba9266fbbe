/*
 * Turns selected generations into type codes: 2G/3G adds "2" and "3", 4G adds "4"; only those two
 * flags are read.
 */
package app.cache.model

import app.search.mapper.NetworkTypeMapper

class SelectedNetworkTypeMapper(): NetworkTypeMapper {

  override fun map(input: Any): List<String> {
    input as CoverageMapFilterSettings
    val list = mutableListOf<String>()
    with(input){
      if(is2g3gSelected) { list.add("2"); list.add("3")}
      if(is4gSelected) { list.add("4") }
    }
    return list
  }

}
