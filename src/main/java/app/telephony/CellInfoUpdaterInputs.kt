/*
 * Carries the dependencies the cell info repository reads on each call to choose an update mode
 * and build the matching updater.
 */
package app.telephony

import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.crash.CrashReporter
import app.sdk.core.data.config.BackgroundConfig
import app.sdk.core.data.permission.PermissionChecker

internal class CellInfoUpdaterInputs(
        val backgroundConfig: BackgroundConfig,
        val permissionChecker: PermissionChecker,
        val executors: CellInfoExecutors,
        val crashReporter: CrashReporter,
        val deviceSdk: DeviceSdk
)
