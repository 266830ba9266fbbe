/*
 * One-off commands sent through sendAction for the UI to carry out. Only ShowNetworkFilters
 * carries data: the filter copy that the dialog's listeners edit in place, and the operators to
 * offer.
 */
package app.coverage.viewmodel

import app.cache.model.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

sealed class CoverageViewAction {
  object RequestLocationPermission : CoverageViewAction()
  object ShowBackgroundPermissionDialog : CoverageViewAction()
  object DismissBackgroundPermissionDialog : CoverageViewAction()
  object OpenAppSettings : CoverageViewAction()
  object OpenAppSettingsAndDismissDialog : CoverageViewAction()
  object RequestBackgroundPermission : CoverageViewAction()
  object ShowThanksMessage : CoverageViewAction()
  class ShowNetworkFilters(
    val filterSettings: CoverageMapFilterSettings,
    val operatorList: List<OperatorNetwork>
  ) : CoverageViewAction()
}
