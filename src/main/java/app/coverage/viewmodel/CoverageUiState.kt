package app.coverage.viewmodel

import android.location.Location
import app.cache.model.CoverageMapFilterSettings

/**
 * A location set here moves the camera when the state is rendered.
 */
data class CoverageUiState(
  var locationState: CoverageLocationState,
  var location: Location? = null,
  var filterSettings: CoverageMapFilterSettings? = null
)
