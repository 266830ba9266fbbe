/*
 * Strips the brackets, splits on commas and drops pieces that are not whole numbers, so "[]" gives
 * an empty list.
 */
package app.trigger

/** Reads a task's traffic trigger list, stored as ListToStringMapper writes it, e.g. "[100, 200]". */
class TriggerFactory {
    fun toTrafficRecords(traffic: String): List<Long> =
        traffic.trim('[', ']').split(',').mapNotNull { it.trim().toLongOrNull() }
}
