package app.telephony

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import app.sdk.core.common.crash.CrashReporter
import app.sdk.core.data.permission.PermissionChecker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Requests a fresh [CellInfo] list and waits a limited time for the result.
 */
internal class PostApi29CellInfoUpdater(
        private val permissionChecker: PermissionChecker,
        private val executor: Executor,
        private val crashReporter: CrashReporter
) : CellInfoUpdater {

    @SuppressLint("MissingPermission")
    override fun requestCellInfo(manager: TelephonyManager?): List<CellInfo> {
        // A missing or null fine location answer skips the request and returns an empty list.
        if (permissionChecker.hasFineLocationPermission() != true) {
            return emptyList()
        }

        // Stays empty if no callback arrives in time. With a null manager no request is made, so
        // the await always runs the full timeout and returns empty.
        var cells = emptyList<CellInfo>()
        try {
            val cellInfoLatch = CountDownLatch(1)
            manager?.requestCellInfoUpdate(executor, (object : TelephonyManager.CellInfoCallback() {

                @SuppressLint("NewApi")
                override fun onCellInfo(cellsInfo: MutableList<CellInfo>) {
                    // Runs on the given executor. countDown releases the waiting caller before the
                    // timeout.
                    cells = cellsInfo
                    cellInfoLatch.countDown()
                }
            }))

            // unfortunately onCellInfo needs to be async, so we need to wait and synchronize it through a latch
            cellInfoLatch.await(CELL_INFO_LATCH_TIMEOUT, TimeUnit.SECONDS)
        } catch (ie: InterruptedException) {
            crashReporter.reportException("PostApi29CellInfoUpdater: update requestCellsInfo()", ie)
        } catch (ie: NullPointerException) {
            crashReporter.reportException("PostApi29CellInfoUpdater: update requestCellsInfo()", ie)
        }

        return cells
    }

    companion object {
        // wait up to 2 seconds for the callback
        private const val CELL_INFO_LATCH_TIMEOUT: Long = 2
    }
}
