/*
 * Decides whether an execution task can run by checking that each job's required classes load at
 * runtime; only jobs named exactly after the VIDEO category need one, and a task with no jobs
 * passes.
 */
package app.dependencies

import app.task.execution.ExecutionTask
import app.sdk.core.domain.jobs.JobCategory

internal class DependenciesChecker(
        private val dependencyFactory: DependencyFactory
) {

    fun checkTaskDependencies(task: ExecutionTask): Boolean {
        return task.jobs.all { job ->
            val dependencies = when (job.name) {
                JobCategory.VIDEO.name -> listOf(Dependency.EXOPLAYER)
                else -> listOf()
            }

            dependencies.all { dependency ->
                isDependencyAvailable(dependency)
            }
        }
    }

    fun isDependencyAvailable(dependency: Dependency): Boolean {
        return try {
            // Try to find the class using java reflection
            Class.forName(dependency.className)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch( e: NoClassDefFoundError) {
            // A class whose definition fails to load also counts as unavailable.
            false
        }
    }
}
