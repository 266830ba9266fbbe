/*
 * Delegates to CoverageFragment.hideLocationPrompts; no action goes through the view model for
 * this button.
 */
package app.coverage.ui

import android.view.View

/**
 * On the background-location card's minimise button: hides the card and its picture.
 */
class MinimiseClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    fragment.hideLocationPrompts()
  }
}
