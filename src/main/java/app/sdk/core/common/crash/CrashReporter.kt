/*
 * Writes a handled exception and its message to the Android error log under the CrashReporter tag.
 */
package app.sdk.core.common.crash

import android.util.Log

/** Records an exception that was caught and survived. */
open class CrashReporter {
    open fun reportException(message: String, throwable: Throwable) {
        Log.e("CrashReporter", message, throwable)
    }
}
