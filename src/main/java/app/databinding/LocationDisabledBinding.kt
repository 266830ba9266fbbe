package app.databinding

import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * The card telling that location is switched off.
 */
class LocationDisabledBinding(
  val root: CardView,
  val locationDisabledTextView: TextView
)
