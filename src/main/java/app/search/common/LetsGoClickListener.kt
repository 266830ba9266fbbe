/*
 * Handles the welcome button by opening the main screen and closing the welcome screen.
 */
package app.search.common

import android.content.Intent
import android.view.View
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

/**
 * Leaves the welcome screen for the main screen.
 */
class LetsGoClickListener(val activity: WelcomeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        // Finishing removes the welcome screen from the back stack, so pressing back on the main
        // screen does not return to it.
        activity.finish()
    }
}
