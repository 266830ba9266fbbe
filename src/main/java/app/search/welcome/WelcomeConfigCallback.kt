/*
 * Reacts to the end of a remote-config fetch by logging the outcome and, on success, telling the
 * welcome controller.
 */
package app.search.welcome

import timber.log.Timber

/**
 * Receives the end of the remote-config fetch. A failed fetch leaves the defaults in force, so the
 * welcome flow goes on either way.
 */
class WelcomeConfigCallback(val controller: WelcomeController) {
    fun onFetchComplete(activated: Boolean) {
        Timber.d("remote config fetched, new values activated: %s", activated)
        // Called whether or not new values were activated; the activated flag is only logged.
        controller.onConfigLoaded()
    }

    fun onFetchFailed(e: Exception) {
        Timber.w(e, "remote config fetch failed, defaults stay in force")
    }
}
