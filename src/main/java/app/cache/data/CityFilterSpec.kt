/*
 * Holds the coverage filter that CoverageViewModel reads and replaces, together with the operator
 * list from the last fetch. loadOperators downloads the operators for a map area, decodes them
 * with Moshi and stores them in operators. showNetworkFilters later hands that list to the filter
 * dialog.
 */
package app.cache.data

import app.cache.model.ApiService
import app.cache.model.CoverageMapFilterSettings
import app.cache.model.NetworkQueryParams
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import java.net.URL

/**
 * Keeps the coverage filter in force and the operators serving the area last shown.
 */
class CityFilterSpec(private val apiService: ApiService) {

  /**
   * 2G/3G and 4G on, 5G and the colour-blind map off, no operator chosen yet.
   */
  var filterSettings = CoverageMapFilterSettings(true, true, false, false, 0, "", "")

  @Volatile
  var operators: List<OperatorNetwork> = emptyList()
    private set

  private val operatorsAdapter = Moshi.Builder().build()
    .adapter<List<OperatorNetwork>>(Types.newParameterizedType(List::class.java, OperatorNetwork::class.java))

  /**
   * A JSON null body becomes an empty list, which also replaces operators; a failed download or
   * parse throws before operators is touched.
   */
  fun loadOperators(params: NetworkQueryParams): List<OperatorNetwork> =
    (operatorsAdapter.fromJson(URL(apiService.createOperatorsUrl(params)).readText()) ?: emptyList())
      .also { operators = it }
}
