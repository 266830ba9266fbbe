/*
 * Until a fetch succeeds, each call downloads and parses the server's city list, and after that
 * the kept list is returned without network access.
 */
package app.cache.data

import app.cache.model.ApiService
import app.cache.model.City
import org.json.JSONArray
import java.net.URL

/**
 * The server's city list, fetched once and then kept.
 */
class CityCacheEntry(private val apiService: ApiService) {

  @Volatile
  private var cities: List<City>? = null

  fun getCities(): List<City> = cities ?: JSONArray(URL(apiService.createCitiesUrl()).readText()).let { array ->
    (0 until array.length()).map { index ->
      with(array.getJSONObject(index)) {
        // The other five keys are required: a missing one makes getString or getDouble throw
        // JSONException, and nothing is kept.
        City(getString("countryName"), getString("name"), getString("asciiName"), optString("region"),
          getDouble("latitude"), getDouble("longitude"))
      }
    }
  }.also { cities = it }
}
