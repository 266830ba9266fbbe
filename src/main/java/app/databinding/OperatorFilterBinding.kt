package app.databinding

import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * The card showing the operator and network types the coverage map is filtered by.
 */
class OperatorFilterBinding(
  val root: CardView,
  changeFilterButton: Button,
  val networkTypeTextView: TextView,
  val operatorFilterCardView: CardView,
  val operatorTextView: TextView,
  showNetworkRankButton: Button
)
