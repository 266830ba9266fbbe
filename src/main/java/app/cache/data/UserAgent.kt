/*
 * Declares UserAgent, a class constructed from an Android Context.
 */
package app.cache.data

import android.content.Context

class UserAgent(context: Context)
