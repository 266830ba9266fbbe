package app.dependencies

import com.google.android.exoplayer2.ExoPlayerLibraryInfo

/**
 * Covers the version by obtaining constants of the library being used;
 * Contains a [DependenciesChecker] in order to only retrieve the version in case the Dependency is available
 * */
internal class DependencyVersionProvider(
        private val dependenciesChecker: DependenciesChecker
) {

    fun getDependencyVersion(dependency: Dependency): String? {
        // Checked first so a missing library returns null before ExoPlayerLibraryInfo is touched.
        if (!dependenciesChecker.isDependencyAvailable(dependency)) {
            return null
        }

        return when (dependency) {
            Dependency.EXOPLAYER -> {
                try {
                    val klass: Class<out Any> = Class.forName(ExoPlayerLibraryInfo::class.java.name)
                    // VERSION is static, so the argument to get is ignored. Any failure, including
                    // a non-String value, returns null.
                    klass.getDeclaredField("VERSION").get(klass) as String
                } catch (ignored: Exception) {
                    null
                }
            }
            else -> null
        }
    }

}
