/*
 * Sends ShowBackgroundPermissionDialog as a one-off view-model action; opening the sheet is left
 * to whatever handles that action.
 */
package app.coverage.ui

import android.view.View
import app.coverage.viewmodel.CoverageViewAction

/**
 * On the background-location card's "learn how": opens the bottom sheet that explains it.
 */
class LearnHowClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    fragment.viewModel.sendAction(CoverageViewAction.ShowBackgroundPermissionDialog)
  }
}
