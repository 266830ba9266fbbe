/*
 * A top-edge pivot and a -90 degree X rotation leave the card edge-on; a null binding skips the
 * fold.
 */
package app.coverage.ui

/**
 * Runs once the top bar is laid out: the search card is folded away about its top edge, the state
 * that opening and closing the search animate from and back to.
 */
class FoldSearchViewTask(private val fragment: CoverageFragment) : Runnable {
  override fun run() {
    fragment.binding?.locationSearchView?.apply {
      pivotY = 0f
      rotationX = -90f
    }
  }
}
