/*
 * Three animations start at once. The button shrinks and fades over 200 ms and then leaves the
 * layout, the filter card flattens in 100 ms, and the search card turns from -90 degrees to flat
 * in 200 ms.
 */
package app.coverage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * On the search button: unfolds the city search card in place of the button and the filter card,
 * and puts the cursor in it.
 */
class SearchButtonClickListener(private val fragment: CoverageFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    // Once the fragment's views are gone the binding is null and the click does nothing.
    val binding = fragment.binding ?: return
    binding.locationSearchButton.animate()
      .scaleX(0f)
      .scaleY(0f)
      .alpha(0f)
      .setDuration(200)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          binding.locationSearchButton.visibility = View.GONE
        }
      })
    with(binding.operatorFilterCardView.operatorFilterCardView) {
      isEnabled = false
      // animate() returns the view's single ViewPropertyAnimator, which keeps the start delay and
      // listener set by earlier calls, so both are reset here.
      animate().scaleY(0f).alpha(0f).setDuration(100).setStartDelay(0).setListener(null)
    }
    with(binding.locationSearchView) {
      visibility = View.VISIBLE
      isEnabled = true
      animate().rotationX(0f).setDuration(200).setListener(null)
      val textView = this.binding.autoCompleteTextView
      textView.requestFocus()
      (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
    }
  }
}
