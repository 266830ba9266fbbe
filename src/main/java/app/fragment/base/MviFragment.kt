/*
 * Inflates layoutId, then, once the view exists, renders each state and performs each action the
 * view model streams, observing both through the view's lifecycle.
 */
package app.fragment.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

/**
 * A fragment that renders its view model's states and performs its actions while its view lives.
 */
abstract class MviFragment<S, A> : Fragment() {

  abstract val viewModel: MviViewModel<S, A>

  abstract val layoutId: Int

  abstract fun updateViewState(viewState: S)

  abstract fun performViewAction(viewAction: A)

  /**
   * attachToRoot is false because the fragment manager adds the returned view to container itself.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(layoutId, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Null values are skipped because EventStream sets null after draining its queue.
    viewModel.viewState.observe(viewLifecycleOwner, Observer { state -> state?.let { updateViewState(it) } })
    viewModel.viewAction.observe(viewLifecycleOwner, Observer { action -> action?.let { performViewAction(it) } })
  }

  override fun onPause() {
    viewModel.isPaused = true
    super.onPause()
  }
}
