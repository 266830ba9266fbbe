/*
 * Reads the OperatorNetwork stored as the checked radio button's tag and copies its ID and name
 * into the edited filter.
 */
package app.coverage.ui

import android.view.View
import android.widget.RadioGroup
import app.cache.model.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/**
 * Chooses in the filter being edited the operator whose radio button was checked.
 */
class OperatorCheckListener(
  private val filterSettings: CoverageMapFilterSettings,
  fragment: CoverageFragment
) : RadioGroup.OnCheckedChangeListener {
  override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
    // A checkedId of -1 after clearCheck, or a tag that is not an OperatorNetwork, returns without
    // changing the filter.
    val operator = group.findViewById<View>(checkedId)?.tag as? OperatorNetwork ?: return
    filterSettings.selectedNetworkId = operator.networkId
    filterSettings.selectedNetworkName = operator.name
  }
}
