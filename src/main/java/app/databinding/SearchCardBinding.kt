package app.databinding

import android.widget.AutoCompleteTextView

/**
 * The views of the city search card.
 */
class SearchCardBinding(
  val autoCompleteTextView: AutoCompleteTextView
)
