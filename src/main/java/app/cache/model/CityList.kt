/*
 * Wraps a list of City values in a single holder type.
 */
package app.cache.model

class CityList(
  val cityList: List<City>,
)
