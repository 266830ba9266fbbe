/*
 * Pairs the two executors that a cell info update callback can be delivered on.
 */
package app.telephony

import i.c.a.a.network.DirectExecutor
import java.util.concurrent.Executor

internal class CellInfoExecutors(
    val executor: Executor,
    val directExecutor: DirectExecutor
)
