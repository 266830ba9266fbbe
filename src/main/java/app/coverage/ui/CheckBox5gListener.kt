/*
 * Mirrors the 5G tick into the edited copy; if all three network boxes end up unticked,
 * applyNetworkFilter refuses it.
 */
package app.coverage.ui

import android.widget.CompoundButton
import app.cache.model.CoverageMapFilterSettings

/**
 * The 5G box of the filter being edited.
 */
class CheckBox5gListener(
  fragment: CoverageFragment,
  private val filterSettings: CoverageMapFilterSettings
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    filterSettings.is5gSelected = isChecked
  }
}
