/*
 * Fetches fresh cell info through a TelephonyManager that may be null. The no-op version returns
 * an empty list at once, which callers read as no update.
 */
package app.telephony

import android.telephony.CellInfo
import android.telephony.TelephonyManager

/** Asks for a fresh list of cells; an empty list means none came. */
internal interface CellInfoUpdater {
    fun requestCellInfo(manager: TelephonyManager?): List<CellInfo>
}

/** Used when fresh updates are off: never asks, so the cached cells stay. */
internal class NoOpCellInfoUpdater : CellInfoUpdater {
    override fun requestCellInfo(manager: TelephonyManager?): List<CellInfo> = emptyList()
}
