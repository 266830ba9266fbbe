/*
 * Reduces the finished task to one flag for the callback: true only when the task succeeded and
 * returned true. Because of the short-circuit, a failed task is never asked for its result.
 */
package app.remoteconfig

import app.search.welcome.WelcomeConfigCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Runs when the fetch ends, whether it succeeded or failed.
 */
class ConfigCompleteListener(val callback: WelcomeConfigCallback) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        callback.onFetchComplete(task.isSuccessful && task.result == true)
    }
}
