/*
 * Uses the base splash behaviour unchanged, resolving the splash attributes before switching
 * themes.
 */
package app.splashtheme

import android.app.Activity

class DefaultSplashTheme(activity: Activity) : SplashThemeBase(activity)
