/*
 * Matches a city when its ASCII name contains the query, ignoring case and surrounding spaces; an
 * empty query matches every city.
 */
package app.cache.model

import java.util.Locale

class CityNameFilter(private val query: String) : (City) -> Boolean {

  override fun invoke(city: City): Boolean {
    return city.asciiName.toLowerCase(Locale.US).trim().contains(query.toLowerCase(Locale.US).trim())
  }

}
