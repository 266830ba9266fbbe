/*
 * Checks DependenciesChecker with and without ExoPlayer on the classpath. The first test builds
 * real tasks and expects a video task to pass and the ExoPlayer version to be reported. The second
 * loads the checker classes afresh in a class loader that refuses every ExoPlayer class, and
 * reaches them by reflection because those copies differ from the test's own classes.
 */
package app.dependencies

import app.job.JobFactory
import app.network.stats.TaskNetworkStatsCollectorFactory
import app.repository.JobResultRepository
import app.repository.PrivacyRepository
import app.repository.SharedJobDataRepository
import app.repository.TaskStatsRepository
import app.schedule.ScheduleConfigData
import app.sdk.core.data.repository.DefaultConfigRepository
import app.system.SystemStatus
import app.task.execution.ExecutionTask
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URLClassLoader

class DependenciesCheckerTest {
    /**
     * Jobs come from JobFactory per type, and unknown types are dropped; every other collaborator
     * is an empty object.
     */
    private fun task(vararg jobTypes: String) = ExecutionTask(1, 2, "task", jobTypes.mapNotNull { JobFactory().newJob(it, 2) },
        emptyList(), emptyList(), ScheduleConfigData(0, 0), object : JobResultRepository {},
        object : SharedJobDataRepository {}, object : PrivacyRepository {}, object : TaskNetworkStatsCollectorFactory {},
        object : SystemStatus {}, object : TaskStatsRepository {}, DefaultConfigRepository(), true, false, null)

    @Test
    fun videoTaskNeedsThePlayerLibraryAndReportsItsVersion() {
        val checker = DependenciesChecker(DependencyFactory())
        assertEquals(1, task("VIDEO").jobs.size)
        assertTrue(checker.checkTaskDependencies(task("VIDEO")))
        // A task with no jobs needs nothing, so it passes too.
        assertTrue(checker.checkTaskDependencies(task()))
        assertEquals(ExoPlayerLibraryInfo.VERSION, DependencyVersionProvider(checker).getDependencyVersion(Dependency.EXOPLAYER))
    }

    @Test
    fun withoutThePlayerLibraryNothingIsAvailable() {
        // The loader sees only the code sources of the app classes and the Kotlin runtime, with
        // the platform loader as parent, so the test classpath stays out of view.
        val urls = arrayOf(DependenciesChecker::class.java, Unit::class.java).map { it.protectionDomain.codeSource.location }
        val withoutPlayer = object : URLClassLoader(urls.toTypedArray(), ClassLoader.getPlatformClassLoader()) {
            override fun findClass(name: String): Class<*> =
                if (name.startsWith("com.google.android.exoplayer2.")) throw ClassNotFoundException(name) else super.findClass(name)
        }
        fun load(type: Class<*>) = withoutPlayer.loadClass(type.name)
        val checker = load(DependenciesChecker::class.java).getConstructor(load(DependencyFactory::class.java))
            .newInstance(load(DependencyFactory::class.java).getConstructor().newInstance())
        // Dependency has exactly one constant here, and single() fails otherwise.
        val exoPlayer = load(Dependency::class.java).enumConstants.single()
        // Without the library, availability is false and the version is null.
        assertEquals(false, checker.javaClass.getMethod("isDependencyAvailable", exoPlayer.javaClass).invoke(checker, exoPlayer))
        val versions = load(DependencyVersionProvider::class.java).constructors.single().newInstance(checker)
        assertNull(versions.javaClass.getMethod("getDependencyVersion", exoPlayer.javaClass).invoke(versions, exoPlayer))
    }
}
