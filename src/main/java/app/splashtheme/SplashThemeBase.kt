/*
 * Switches an activity from its splash theme to the theme named by the postSplashScreenTheme
 * attribute, and throws when that attribute is missing. Subclasses choose which attributes are
 * resolved before the switch.
 */
package app.splashtheme

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue

import meteor.test.and.grade.internet.connection.speed.R

open class SplashThemeBase(val activity: Activity) {
    var themeResId: Int = 0

    open fun applySplashScreenTheme() {
        val value = TypedValue()
        val currentTheme = activity.theme

        // Both lookups fill the same TypedValue, which applyPostSplashTheme then refills, so only
        // the post-splash attribute decides the theme.
        currentTheme.resolveAttribute(R.attr.windowSplashScreenBackground, value, true)
        currentTheme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, value, true)
        applyPostSplashTheme(currentTheme, value)
    }

    fun applyPostSplashTheme(
        currentTheme: Resources.Theme,
        value: TypedValue
    ) {
        val themeDefined =
            currentTheme.resolveAttribute(R.attr.postSplashScreenTheme, value, true)
        if (themeDefined) {
            themeResId = value.resourceId
            // A defined attribute with no resource id stores 0 and leaves the activity's theme
            // unchanged.
            if (themeResId != 0) {
                activity.setTheme(themeResId)
            }
        } else {
            throw Resources.NotFoundException(
                "Cannot set AppTheme. No theme value defined for attribute " +
                        activity.resources.getResourceName(R.attr.postSplashScreenTheme)
            )
        }
    }

}
