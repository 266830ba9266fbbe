/*
 * Checks that ActiveTaskChecker reports active work only while the "manual" entry is under
 * "currently_running_tasks" in the secondary task data source. The "scheduled" entry under the
 * same key in the primary source is ignored.
 */
package app.tasks.check

import app.sdk.ServiceLocator
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActiveTaskCheckerTest {
    private val userTasks = ServiceLocator.dependencies.secondaryTaskDataSource()
    private val scheduledTasks = ServiceLocator.dependencies.taskDataSource()

    @Before
    fun clear() {
        // Both entries are removed before each test, so data already held in the sources cannot
        // make the checker start out active.
        userTasks.remove("currently_running_tasks", "manual")
        scheduledTasks.remove("currently_running_tasks", "scheduled")
    }

    @Test
    fun onlyARunningManualTaskIsActive() {
        // One checker is queried after every change, so it must read the sources on each call
        // rather than once at construction.
        val checker = ActiveTaskChecker()
        assertFalse(checker.hasActiveTasks())
        scheduledTasks.add("currently_running_tasks", "scheduled")
        assertFalse(checker.hasActiveTasks())
        userTasks.add("currently_running_tasks", "manual")
        assertTrue(checker.hasActiveTasks())
        userTasks.remove("currently_running_tasks", "manual")
        assertFalse(checker.hasActiveTasks())
    }
}
