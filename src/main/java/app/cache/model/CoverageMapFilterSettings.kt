/*
 * Mutable holder for the coverage map's chosen network generations, colour-blind flag and selected
 * network.
 */
package app.cache.model

data class CoverageMapFilterSettings(
  var is2g3gSelected: Boolean,
  var is4gSelected: Boolean,
  var is5gSelected: Boolean,
  var isColorBlindMap: Boolean,
  var selectedNetworkId: Int,
  var selectedNetworkName: String,
  var selectedNetworkTypeDisplay: String

)
