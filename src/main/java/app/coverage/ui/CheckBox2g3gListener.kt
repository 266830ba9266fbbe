/*
 * Writes the 2G/3G tick straight into the copy made by showNetworkFilters. Nothing reaches the map
 * until applyNetworkFilter accepts that copy.
 */
package app.coverage.ui

import android.widget.CompoundButton
import app.cache.model.CoverageMapFilterSettings

/**
 * The 2G/3G box of the filter being edited.
 */
class CheckBox2g3gListener(
  fragment: CoverageFragment,
  private val filterSettings: CoverageMapFilterSettings
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    filterSettings.is2g3gSelected = isChecked
  }
}
