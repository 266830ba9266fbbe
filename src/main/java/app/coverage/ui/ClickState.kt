package app.coverage.ui

/**
 * The shared state that [EmptyClickListener] reads.
 */
object ClickState {
  @JvmField
  var value = 0
}
