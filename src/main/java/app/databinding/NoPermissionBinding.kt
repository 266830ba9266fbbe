package app.databinding

import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * The card telling that the location permission is missing.
 */
class NoPermissionBinding(
  val root: CardView,
  val btSettingsPermissionMapFragment: Button,
  val messageNoPermission: TextView,
  val noPermissionLayoutContainer: CardView
)
