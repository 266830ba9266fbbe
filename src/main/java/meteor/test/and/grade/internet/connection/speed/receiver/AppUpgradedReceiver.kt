/*
 * The receiver Application hands to ReceiverRegistrar with the package-replaced filter. On each
 * broadcast it only logs the intent's action at info level through Timber.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Told when a new version of the app replaced the old one.
 */
class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("app upgraded: %s", intent.action)
    }
}
