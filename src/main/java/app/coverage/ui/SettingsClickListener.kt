/*
 * Sends OpenAppSettings through the view model; unlike OpenAppSettingsAndDismissDialog, it has no
 * dialog to close.
 */
package app.coverage.ui

import android.view.View
import app.coverage.viewmodel.CoverageViewAction

/**
 * On the no-permission card's button: opens the app's system settings.
 */
class SettingsClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    fragment.viewModel.sendAction(CoverageViewAction.OpenAppSettings)
  }
}
