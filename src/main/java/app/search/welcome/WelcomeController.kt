/*
 * Switches the welcome screen from loading to ready once the configuration is available, doing the
 * work on the main thread.
 */
package app.search.welcome

import android.app.Activity
import android.view.View
import app.search.scheduler.DefaultScheduler
import meteor.test.and.grade.internet.connection.speed.R

class WelcomeController(
    val view: WelcomeView,
    val presenter: WelcomePresenter,
    val scheduler: DefaultScheduler
) {
    /** Once the config is settled, the spinner gives way to the "Let's go" button. */
    fun onConfigLoaded() {
        // Posted through the scheduler so that the presenter call and the view changes run on the
        // main thread, where views must be touched.
        scheduler.schedule(Runnable {
            presenter.onConfigReady()
            // The view must be an Activity, or this cast throws.
            val activity = view as Activity
            activity.findViewById<View>(R.id.loadingConfigProgress).visibility = View.GONE
            activity.findViewById<View>(R.id.btLetsGo).visibility = View.VISIBLE
        })
    }
}
