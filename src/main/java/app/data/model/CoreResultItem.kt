/*
 * One stored core snapshot. It implements JobResultEntry by forwarding name, type, source and
 * timestamp, and its taskId defaults to the row's own id. Each device reading is a nullable
 * section object from CoreSections, except cellsInfo and experimental, which are kept as plain
 * strings.
 */
package app.data.model

import app.task.job.JobResultEntry

/**
 * One stored core device snapshot. The second names (time, androidSdk, ...) are those the report
 * flattener reads.
 */
data class CoreResultItem(
    override val id: Long,
    val timestamp: Long,
    val type: String,
    val source: String,
    val name: String,
    override val duration: Long?,
    val deviceSdkInt: String,
    val appVersion: String,
    val clientVrsCode: Long,
    val dcVrsCode: String,
    val androidVersionCode: String,
    val dbVrsCode: Int,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val cohortId: String,
    val serviceState: ServiceState?,
    val permissionState: PermissionState?,
    val locationInfo: LocationInfo?,
    val locationSettings: LocationSettings?,
    val subscriptions: SubscriptionInfo?,
    val networkState: NetworkState?,
    val dataSettings: DataSettings?,
    val cellsInfo: String?,
    val networkConnectionType: Int,
    val systemStatus: AppStandbyInfo?,
    val experimental: String?,
    val wifiInfo: WifiInfo?,
    val dhcpInfo: DhcpInfo?,
    val networkCapabilities: NetworkCapabilities?,
    val batteryInfo: BatteryInfo?,
    val gsmCellInfo: GsmCellInfo?,
    val lteCellInfo: LteCellInfo?,
    val cdmaCellInfo: CdmaCellInfo?,
    val wcdmaCellInfo: WcdmaCellInfo?,
    val carrierInfo: CarrierInfo?,
    val lteReflection: LteSignalInfo?,
    val screenState: ScreenState?,
    val esimInfo: EsimInfo?,
    val signalStrengthInfo: SignalStrengthInfo?,
    val trafficStats: TrafficStats?,
    val displayInfo: DisplayInfo?,
    val publicIpInfo: PublicIpInfo?,
    val physicalChannelInfo: PhysicalChannelInfo?,
    val elapsedRealtime: Long?,
    override val taskId: Long = id
) : JobResultEntry {
    // These getters satisfy JobResultEntry without storing anything twice; e.g. jobId is the type
    // string and dataEndpoint is source.
    override val taskName get() = name
    override val jobId get() = type
    override val dataEndpoint get() = source
    override val timeOfResult get() = timestamp

    // Each alias returns its primary field unchanged, e.g. time equals timestamp, so renaming a
    // primary field must keep the alias working.
    val time get() = timestamp
    val androidSdk get() = deviceSdkInt
    val androidVrs get() = androidVersionCode
    val appVrsCode get() = appVersion
    // subscriptionInfo, appStandbyInfo and lteSignalInfo return the whole section objects, not
    // their JSON.
    val subscriptionInfo get() = subscriptions
    val appStandbyInfo get() = systemStatus
    val lteSignalInfo get() = lteReflection
    val elapsedRealTime get() = elapsedRealtime
}
