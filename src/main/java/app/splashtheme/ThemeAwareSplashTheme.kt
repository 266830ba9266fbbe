/*
 * Switches straight to the post-splash theme, skipping the base class's splash attribute lookups.
 */
package app.splashtheme

import android.app.Activity
import android.util.TypedValue

class ThemeAwareSplashTheme(activity: Activity) : SplashThemeBase(activity) {

    override fun applySplashScreenTheme() {
        val currentTheme = activity.theme
        val value = TypedValue()
        applyPostSplashTheme(currentTheme, value)
    }

}
