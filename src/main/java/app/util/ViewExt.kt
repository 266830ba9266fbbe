/*
 * Kotlin extensions that hand dp conversion and keyboard hiding to Utils, plus styling of HTML
 * text in legacy mode.
 */
package app.util

import android.content.Context
import android.view.View
import androidx.core.text.HtmlCompat

fun Context.dipToPx(dp: Int): Int = Utils.dpToPx(this, dp)

/**
 * Hides the soft keyboard from this view's window; does nothing for a null view.
 */
fun View?.hideKeyboard() {
  if (this != null) Utils.hideKeyboard(this)
}

/**
 * The HTML text with its markup turned into styles.
 */
fun toStyledText(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
