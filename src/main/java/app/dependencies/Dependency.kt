/*
 * Lists optional libraries, each detected at run time by class name.
 */
package app.dependencies

/** An optional library, found at run time by [className]. */
enum class Dependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayerLibraryInfo")
}
