/*
 * Owns one in-memory TaskDatabase and hands out new TaskDataSource wrappers over its three lists.
 * Wrappers made at different times share the same list and lock on it, so their changes are seen
 * by one another.
 */
package app.sdk.data

/**
 * The task store, kept in memory (tasks live only while the process runs): a table of scheduled
 * tasks, one of tasks started by the user, and one of job results waiting to be sent.
 */
class SdkDependencies {
    private val database = TaskDatabase()

    fun database(): TaskDatabase = database

    fun taskDataSource() = TaskDataSource(database.tasks, "name", "type")

    fun secondaryTaskDataSource() = TaskDataSource(database.secondaryTasks, "name", "type")

    /**
     * The result table uses the task_name and task_type columns that JobResultTaskInfoMapper
     * reads; the other two tables use name and type.
     */
    fun resultDataSource() = TaskDataSource(database.jobResults, "task_name", "task_type")
}

class TaskDatabase {
    val tasks = ArrayList<Map<String, String>>()
    val secondaryTasks = ArrayList<Map<String, String>>()
    val jobResults = ArrayList<Map<String, String>>()
}

/** One table of the task store; its rows hold a task's name and type under the given columns. */
class TaskDataSource(
    private val table: MutableList<Map<String, String>>,
    private val nameColumn: String,
    private val typeColumn: String
) {
    /**
     * Duplicates are allowed, so adding the same name and type twice stores two equal rows.
     */
    fun add(name: String, type: String) = synchronized(table) {
        table.add(mapOf(nameColumn to name, typeColumn to type))
    }

    fun remove(name: String, type: String) = synchronized(table) {
        // Removes only the first row equal by content, so one of two duplicates stays; it returns
        // false when no row matches.
        table.remove(mapOf(nameColumn to name, typeColumn to type))
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads add or
     * remove rows.
     */
    fun rows(): List<Map<String, String>> = synchronized(table) { table.toList() }
}
