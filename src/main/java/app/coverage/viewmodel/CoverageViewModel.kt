/*
 * Coordinates the coverage map. Location state comes from permission checks and the observed GPS
 * setting, and cities and operators are fetched on the IO dispatcher. The network filter follows a
 * copy, edit, apply cycle. Results go out through publishState and one-off requests through
 * sendAction; registrations made in init last until onCleared.
 */
package app.coverage.viewmodel

import android.location.Location
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.cache.data.CityCacheEntry
import app.cache.data.CityFilterSpec
import app.cache.model.CoverageMapFilterSettings
import app.cache.model.NetworkQueryParams
import app.fragment.base.MviViewModel
import app.location.LocationListener
import app.location.LocationSettingsState
import app.location.PermissionTracker
import app.network.monitor.LocationSettingsLiveData
import app.permission.AppPermissionChecker
import app.remoteconfig.RemoteConfigSource
import app.search.mapper.NetworkTypeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException

/**
 * The coverage map's view model: location state, cities, operators and the network filter.
 */
class CoverageViewModel(
  val permissionChecker: AppPermissionChecker,
  private val permissionTracker: PermissionTracker,
  private val cityCacheEntry: CityCacheEntry,
  private val selectedNetworkTypeMapper: NetworkTypeMapper,
  private val cityFilterSpec: CityFilterSpec,
  private val requestNetworkTypeMapper: NetworkTypeMapper,
  private val locationSettings: LocationSettingsLiveData,
  remoteConfig: RemoteConfigSource
) : MviViewModel<CoverageViewState, CoverageViewAction>(), LocationListener {

  /**
   * One shared instance. publishLocationState sends it as it is, while moveCameraToLocation sends
   * a copy carrying the fix, so later publishes do not move the camera again.
   */
  val uiState = CoverageUiState(CoverageLocationState.NoPermission)

  /**
   * Set when a refresh had to wait; the fragment replays it once the tile overlay is added.
   */
  var refreshPending = false

  /**
   * The copy that the open filter dialog edits; it is applied only by [applyNetworkFilter].
   */
  private var editedFilter: CoverageMapFilterSettings? = null

  /**
   * Held in a field so that onCleared removes the same observer instance; every settings change
   * republishes the location card.
   */
  private val locationSettingsObserver = Observer<LocationSettingsState> { publishLocationState() }

  init {
    val filter = cityFilterSpec.filterSettings
    filter.selectedNetworkTypeDisplay = selectedNetworkTypeMapper.map(filter) as String
    uiState.filterSettings = filter
    permissionTracker.setListener(this)
    // observeForever is tied to no lifecycle, so the removal in onCleared is needed; if the
    // LiveData already holds a value, the observer runs at once.
    locationSettings.observeForever(locationSettingsObserver)
    viewModelScope.launch {
      try {
        // getCities blocks on network I/O; the result is published back on viewModelScope's main
        // dispatcher.
        val cities = withContext(Dispatchers.IO) { cityCacheEntry.getCities() }
        publishState(CoverageViewState.CitiesLoaded(cities))
      } catch (e: IOException) {
        Timber.d("cities not loaded: $e")
      }
    }
  }

  /**
   * The first failing check wins; e.g. GPS off with background permission also missing gives
   * LocationDisabled. A null settings value does not count as disabled.
   */
  fun currentLocationState(): CoverageLocationState = when {
    !permissionChecker.hasForegroundPermissions() -> CoverageLocationState.NoPermission
    locationSettings.value?.gpsEnabled == false -> CoverageLocationState.LocationDisabled
    !permissionChecker.hasBackgroundLocationPermission() -> CoverageLocationState.BackgroundPermissionNeeded
    else -> CoverageLocationState.Granted
  }

  private fun publishLocationState() {
    uiState.locationState = currentLocationState()
    publishState(CoverageViewState.UiStateChanged(uiState))
  }

  /**
   * Asks for the device location, which then moves the camera. While paused, or without the
   * location permission, the refresh waits.
   */
  fun refresh() {
    if (isPaused || !permissionChecker.hasForegroundPermissions()) {
      refreshPending = true
      return
    }
    refreshPending = false
    // The fix arrives later through moveCameraToLocation, because init registered this view model
    // as the tracker's listener.
    permissionTracker.requestLocation()
  }

  override fun moveCameraToLocation(location: Location?) {
    if (location == null) return
    uiState.locationState = currentLocationState()
    publishState(CoverageViewState.UiStateChanged(uiState.copy(location = location)))
  }

  override fun onPermissionsGranted() {
    publishLocationState()
  }

  /**
   * Loads the operators serving the visible area. The first time, or when the chosen operator is
   * not among them, the first operator is chosen.
   */
  suspend fun fetchCoverage(params: NetworkQueryParams) {
    // The filter in force is read, so edits still held in the dialog's copy do not affect the
    // query.
    val filter = cityFilterSpec.filterSettings
    @Suppress("UNCHECKED_CAST")
    val query = params.copy(
      networkTypes = requestNetworkTypeMapper.map(filter) as List<String>,
      networkIds = listOf(filter.selectedNetworkId))
    val operators = try {
      withContext(Dispatchers.IO) { cityFilterSpec.loadOperators(query) }
    } catch (e: IOException) {
      Timber.d("operators not loaded: $e")
      return
    }
    val first = operators.firstOrNull() ?: return
    // Mutates the filter in force in place. E.g. with selected ID 7 and operators 3 and 5, ID 3 is
    // chosen and published; with operators 3 and 7, nothing changes.
    if (operators.none { it.networkId == filter.selectedNetworkId }) {
      filter.selectedNetworkId = first.networkId
      filter.selectedNetworkName = first.name
      publishState(CoverageViewState.FilterSettingsChanged(filter))
    }
  }

  fun showNetworkFilters() {
    // A data-class copy, so dialog edits leave the filter in force untouched until they are
    // applied; the next open replaces any copy that was never applied.
    val edited = cityFilterSpec.filterSettings.copy()
    editedFilter = edited
    sendAction(CoverageViewAction.ShowNetworkFilters(edited, cityFilterSpec.operators))
  }

  /**
   * Applies the filter being edited. With no network type ticked it is refused: the user is told
   * and false is returned, so that the dialog stays open.
   */
  fun applyNetworkFilter(): Boolean {
    // No copy means no dialog was opened or it was already applied; true lets the caller close the
    // dialog.
    val edited = editedFilter ?: return true
    if (!edited.is2g3gSelected && !edited.is4gSelected && !edited.is5gSelected) {
      publishState(CoverageViewState.UnselectedNetworkType)
      return false
    }
    // The label is recomputed from the copy before the copy becomes the filter in force.
    edited.selectedNetworkTypeDisplay = selectedNetworkTypeMapper.map(edited) as String
    cityFilterSpec.filterSettings = edited
    uiState.filterSettings = edited
    editedFilter = null
    publishState(CoverageViewState.FilterSettingsChanged(edited))
    return true
  }

  override fun onCleared() {
    locationSettings.removeObserver(locationSettingsObserver)
    permissionTracker.release()
    super.onCleared()
  }
}
