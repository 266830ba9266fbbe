/*
 * Sends the toolbar's navigation click to the activity's back handling.
 */
package app.search.ui

import android.view.View
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity

/** The toolbar's up arrow goes back, so the screen's result code is set as for the back key. */
class NavigationClickListener(private val activity: TestDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Whatever the activity does on back, including finishing, happens here as well.
        activity.onBackPressed()
    }
}
