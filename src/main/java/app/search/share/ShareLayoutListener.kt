/*
 * Waits through global layout passes until the share layout has a size, then copies its width and
 * height to the card.
 */
package app.search.share

import android.view.ViewTreeObserver

/** Once the share layout is laid out, hands its size to the card and stops listening. */
class ShareLayoutListener(private val card: ShareResultCard) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val layout = card.shareLayout
        // Passes that come before the view has a size are skipped, and the listener stays attached
        // for the next pass.
        if (layout.width == 0 || layout.height == 0) {
            return
        }
        card.measuredWidth = layout.width
        card.measuredHeight = layout.height
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
