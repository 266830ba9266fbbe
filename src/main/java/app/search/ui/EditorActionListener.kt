/*
 * Handles the name field's keyboard action by toggling the activity's name editing when the action
 * is "done".
 */
package app.search.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity

/** The keyboard's "done" on the name field ends editing, as the edit menu item does. */
class EditorActionListener(private val activity: TestDetailsActivity) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Returning false leaves every other action to the field's default handling; returning
            // true below marks "done" as consumed.
            return false
        }
        activity.toggleNameEditing()
        return true
    }
}
