/*
 * Holds one city's names and coordinates, builds an Android Location from them once at
 * construction, and measures straight-line distance in metres to a map point.
 */
package app.cache.model

import android.location.Location
import com.google.android.libraries.maps.model.LatLng

data class City(
  val countryName: String,
  val name: String,
  val asciiName: String,
  val region: String,
  val latitude: Double,
  val longitude: Double
) {

  /**
   * The no-argument form gives empty names and fixed coordinates.
   */
  constructor() : this("", "", "", "", 51.532531, -0.105936)

  val location = Location("city").apply {
    latitude = this@City.latitude
    longitude = this@City.longitude
  }

  /**
   * Country "X" with region "Y" gives "X, Y"; a blank region gives just "X".
   */
  val displayName = countryName + if (region.isNotBlank()) ", $region" else ""

  fun distanceMetersTo(target: LatLng): Float {
    val dist = FloatArray(1)
    Location.distanceBetween(
      latitude,
      longitude,
      target.latitude,
      target.longitude,
      dist
    )
    return dist[0]
  }

}
