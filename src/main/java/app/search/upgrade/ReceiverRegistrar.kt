/*
 * Runnable that registers the given AppUpgradedReceiver with the given IntentFilter when run,
 * using the application context rather than the context it was given.
 */
package app.search.upgrade

import android.content.Context
import android.content.IntentFilter

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

class ReceiverRegistrar(val context : Context,
                        val appUpgradedReceiver : AppUpgradedReceiver,
                        val intentFilter : IntentFilter) : Runnable
{

    override fun run()
    {
        context.applicationContext.registerReceiver(appUpgradedReceiver, intentFilter)
    }

}
