package app.databinding

import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * The coverage map's background-location card.
 */
class BackgroundLocationBinding(
  val root: CardView,
  val learnHowButton: Button,
  val minimiseButton: TextView,
  shortMessageBackgroundLocation: TextView
)
