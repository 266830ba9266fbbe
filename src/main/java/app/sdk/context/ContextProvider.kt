/*
 * Gives code an Android Context through an interface.
 */
package app.sdk.context

import android.content.Context

interface ContextProvider {
    val context: Context
}

class AndroidContextProvider(override val context: Context) : ContextProvider
