package app.databinding

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The coverage map's colour legend.
 */
class LegendBinding(
  root: RelativeLayout,
  legend: View,
  textViewBad: TextView
)
