/*
 * Dismisses whenever applyNetworkFilter returns true, which includes the case of no edited copy
 * existing, so the dialog then closes too.
 */
package app.coverage.ui

import android.view.View

/**
 * On the filter dialog's close icon: applies the edited filter and closes the dialog, which stays
 * open when the filter is refused.
 */
class ApplyFilterClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (fragment.viewModel.applyNetworkFilter()) {
      fragment.filtersDialog.dismiss()
    }
  }
}
