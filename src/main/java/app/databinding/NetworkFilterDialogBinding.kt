package app.databinding

import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline

/**
 * The views of the coverage map's network filter dialog.
 */
class NetworkFilterDialogBinding(
  val root: CardView,
  val checkBox2g: AppCompatCheckBox,
  val checkBox4g: AppCompatCheckBox,
  val checkBox5g: AppCompatCheckBox,
  val closeIcon: ImageView,
  guideline1: Guideline,
  guideline3: Guideline,
  val infoIcon: ImageView,
  val networkRadioGroup: RadioGroup,
  operatorLabel: TextView,
  typeLabel: TextView
)
