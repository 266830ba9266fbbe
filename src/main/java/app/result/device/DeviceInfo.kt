/*
 * A plain holder of the device, SIM, permission and feature values collected for a report, with no
 * logic beyond a few renamed getters. Its permission flags are nullable Booleans, unlike the
 * integer codes in AppInfo.
 */
package app.result.device

/**
 * The device and installation record of a report, in ReportJsonMapper.buildInstallation's
 * argument order. simCountryIso, imeiHash, configId and appVersionName are collected but not
 * reported.
 */
class DeviceInfo(
    val model: String,
    val manufacturer: String,
    val manufacturerCode: String?,
    val tosAppVersionCode: String,
    val tosNetworkIdSim: String?,
    val tosNetworkNameSim: String?,
    val simCountryIso: String?,
    val tosTime: String,
    val installationId: String,
    val imeiHash: String?,
    val sdkVersion: Long,
    val serial: String,
    val typeAllocationCode: String?,
    val configId: String,
    val appVersionName: String?,
    val androidTargetSdk: String,
    val pmReadPhoneState: Boolean?,
    val pmAccessFineLocation: Boolean?,
    val pmAccessCoarseLocation: Boolean?,
    val pmAccessBackgroundLocation: Boolean?,
    val isCoreEnabled: Boolean,
    val isSpeedCellEnabled: Boolean,
    val isSpeedWifiEnabled: Boolean,
    val tosSbNetworkId: String?,
    val tosGooglePlayServicesVersion: Int,
    val tosLatitude: Double?,
    val tosLongitude: Double?,
    val tosNetworkName: String?,
    val tosNetworkId: String?,
    val phoneCount: Int?,
    val sdkGeneration: Int,
    val socManufacturer: String?,
    val socModel: String?,
    val sku: String?,
    val odmSku: String?,
    val tags: String?
) {
    /**
     * deviceId, deviceIdTime and clientCode are computed aliases of installationId, tosTime and
     * sdkVersion, read on each access.
     */
    val deviceId get() = installationId
    val deviceIdTime get() = tosTime
    val clientCode get() = sdkVersion
    /**
     * phoneType and packageName are stored fields that start at null, and no constructor argument
     * sets them.
     */
    val phoneType: Int? = null
    val packageName: String? = null
}
