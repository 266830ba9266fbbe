package app.databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * The views of fragment_coverage.
 */
class CoverageBinding(
  val root: ConstraintLayout,
  val backgroundLocationPermissionView: BackgroundLocationBinding,
  coverageMapLegend: LegendBinding,
  val layoutLocationDisabled: LocationDisabledBinding,
  val layoutNoPermissionCoverage: NoPermissionBinding,
  val locateMeButton: FloatingActionButton,
  val locationPermissionMapImage: ImageView,
  val locationSearchButton: FloatingActionButton,
  val locationSearchView: SearchCardView,
  val operatorFilterCardView: OperatorFilterBinding,
  topBarBarrier: Barrier
)
