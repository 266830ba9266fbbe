/*
 * Sends RequestLocationPermission as a one-off view-model action; the prompt and the later
 * locating happen where that action is handled.
 */
package app.coverage.ui

import android.view.View
import app.coverage.viewmodel.CoverageViewAction

/**
 * On the locate-me button: asks for the location permission, and once granted locates the user.
 */
class LocateMeClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    fragment.viewModel.sendAction(CoverageViewAction.RequestLocationPermission)
  }
}
