/*
 * Forwards the exception of a failed fetch, unchanged, to the welcome callback's onFetchFailed.
 */
package app.remoteconfig

import app.search.welcome.WelcomeConfigCallback
import com.google.android.gms.tasks.OnFailureListener

class ConfigFailureListener(val callback: WelcomeConfigCallback) : OnFailureListener {
    override fun onFailure(e: Exception) {
        callback.onFetchFailed(e)
    }
}
