/*
 * Has the view model copy the current filter and send ShowNetworkFilters with the cached
 * operators.
 */
package app.coverage.ui

import android.view.View

/**
 * On the operator filter card: opens the network filter dialog.
 */
class FilterCardClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    fragment.viewModel.showNetworkFilters()
  }
}
