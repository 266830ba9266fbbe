/*
 * Rendering results from CoverageViewModel. FilterSettingsChanged follows both an applied dialog
 * filter and an operator that fetchCoverage chose by itself.
 */
package app.coverage.viewmodel

import app.cache.model.City
import app.cache.model.CoverageMapFilterSettings

sealed class CoverageViewState {
  class CitiesLoaded(val cities: List<City>) : CoverageViewState()
  class CitySelected(val city: City) : CoverageViewState()
  object UnselectedNetworkType : CoverageViewState()
  class UiStateChanged(val uiState: CoverageUiState) : CoverageViewState()
  class FilterSettingsChanged(val filterSettings: CoverageMapFilterSettings) : CoverageViewState()
}
