/*
 * Returns the device's cell info list from up to two sources. The first is the telephony manager's
 * cached list, read when location permission allows. The second is a fresh update, used on API 29
 * and above when updates are enabled and fine location is granted, and it replaces the cached list
 * only when it is not empty. The updater is rebuilt on each call from the configured update mode.
 */
package app.telephony

import android.annotation.SuppressLint
import android.telephony.CellInfo
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.ParentApplication
import app.sdk.core.common.crash.CrashReporter
import app.sdk.core.data.permission.PermissionChecker
import java.util.concurrent.Executor

internal class CellInfoRepository(
    private val deviceSdk: DeviceSdk,
    private val parentApplication: ParentApplication,
    private val permissionChecker: PermissionChecker,
    private val cellInfoUpdaterInputs: CellInfoUpdaterInputs,
    private val crashReporter: CrashReporter
) {

    @SuppressLint("MissingPermission", "NewApi")
    fun getCellInfo(telephony: TelephonyHolder): List<CellInfo> {
        var cellInfo: List<CellInfo> = emptyList()

        // From API 29, fine location is required and a null answer counts as denied; earlier
        // versions accept coarse location.
        val permissionCheckPassed = if (deviceSdk.isApi29OrAbove()) {
            permissionChecker.hasFineLocationPermission() ?: false
        } else {
            permissionChecker.hasCoarseLocationPermission()
        }

        // Below API 17 the cached read is skipped, so the list stays empty unless the update path
        // fills it.
        if (deviceSdk.isApi17OrAbove() && permissionCheckPassed) {
            try {
                cellInfo = telephony.telephonyManager?.allCellInfo ?: emptyList()
            } catch (e: SecurityException) {
                // A denied read is reported, and the list stays empty instead of the exception
                // propagating.
                crashReporter.reportException("CellsInfoRepository: cached requestCellsInfo()", e)
            }
        }

        if (deviceSdk.isApi29OrAbove() && parentApplication.cellInfoUpdateEnabled && (permissionChecker.hasFineLocationPermission() == true)) {
            // update mode 0 uses no updater; 2 uses the direct executor, any other mode the executor
            val cellInfoUpdater = when {
                !cellInfoUpdaterInputs.deviceSdk.isApi29OrAbove() || cellInfoUpdaterInputs.backgroundConfig.cellInfoUpdateMode == 0 -> {
                    NoOpCellInfoUpdater()
                }
                else -> {
                    val executor: Executor = when (cellInfoUpdaterInputs.backgroundConfig.cellInfoUpdateMode) {
                        1 -> cellInfoUpdaterInputs.executors.executor
                        2 -> cellInfoUpdaterInputs.executors.directExecutor
                        else -> cellInfoUpdaterInputs.executors.executor
                    }
                    PostApi29CellInfoUpdater(cellInfoUpdaterInputs.permissionChecker, executor, cellInfoUpdaterInputs.crashReporter)
                }
            }
            val newCellInfo = cellInfoUpdater.requestCellInfo(telephony.telephonyManager)
            // An empty update keeps the cached list rather than erasing it.
            if (newCellInfo.isNotEmpty()) {
                cellInfo = newCellInfo
            }
        }

        return cellInfo
    }
}
