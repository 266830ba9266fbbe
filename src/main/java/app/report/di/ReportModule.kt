/*
 * Registers two Koin singletons: a DeviceInstallationFactory assembled from freshly built helpers,
 * and the ReportJsonMapper that turns each result type into report fields. Koin creates each of
 * them lazily on first request and then reuses it within the container. Each untyped get() call
 * resolves its type from the parameter it fills. Each of those types therefore needs a matching
 * definition elsewhere in the graph, or resolution fails when the singleton is first built.
 */
package app.report.di

import app.installation.AppPackageInfo
import app.installation.BuildInfo
import app.installation.DeviceInstallationFactory
import app.installation.HashGenerator
import app.installation.InstallationRepository
import app.installation.LocationRepository
import app.installation.SdkInfo
import app.installation.TaskRepository
import app.permission.PermissionChecker
import app.report.convert.AppInfoConverter
import app.report.convert.ConfigConverter
import app.report.convert.DeviceInfoConverter
import app.report.convert.DeviceSnapshotMapper
import app.report.convert.HttpLatencyConverter
import app.report.convert.PublicIpConverter
import app.report.convert.ReportJsonMapper
import app.report.convert.SpeedDownloadConverter
import app.report.convert.SpeedInfoConverter
import app.report.convert.UploadSpeedResultMapper
import app.report.convert.VideoSpeedResultMapper
import app.result.mapping.Converter
import app.telephony.TelephonyHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Builds the upload report: a ReportJsonMapper with one converter per result type. It needs
 * the PermissionChecker, DeviceSdk and DeviceIdProvider of the app module.
 */
@Suppress("UNCHECKED_CAST")
object ReportModule {
    val module: Module = module {
        single {
            // One AppPackageInfo instance is shared by the factory and by SdkInfo, so both read
            // the same package data.
            val appPackageInfo = AppPackageInfo(androidContext())
            // The same PermissionChecker instance goes to the factory, the location repository and
            // BuildInfo.
            val permissionChecker = get<PermissionChecker>()
            DeviceInstallationFactory(
                permissionChecker = permissionChecker,
                taskRepository = TaskRepository(),
                telephony = TelephonyHolder(androidContext(), get()),
                subscriptionIndex = 0,
                hashGenerator = HashGenerator(),
                locationRepository = LocationRepository(androidContext(), permissionChecker),
                appPackageInfo = appPackageInfo,
                installationRepository = InstallationRepository(get()),
                sdkInfo = SdkInfo(appPackageInfo),
                buildInfo = BuildInfo(get(), permissionChecker)
            )
        }
        single {
            // The arguments are positional, so their order must follow ReportJsonMapper's
            // constructor. The upload, video, UDP and traceroute mappers are cast to the shared
            // untyped Converter type, and the object-level UNCHECKED_CAST suppression keeps those
            // casts silent. Because the casts are unchecked, a mismatched input type shows up only
            // when a conversion runs, as a ClassCastException inside the mapper.
            ReportJsonMapper(
                SpeedInfoConverter(),
                SpeedDownloadConverter(),
                UploadSpeedResultMapper() as Converter<Any?, Map<String, Any?>>,
                HttpLatencyConverter(),
                VideoSpeedResultMapper() as Converter<Any?, Map<String, Any?>>,
                DeviceSnapshotMapper(),
                AppInfoConverter(),
                app.report.convert.UdpResultMapper() as Converter<Any?, Map<String, Any?>>,
                PublicIpConverter(),
                DeviceInfoConverter(),
                get(),
                ConfigConverter(),
                app.report.convert.TracerouteResultMapper() as Converter<Any?, Map<String, Any?>>
            )
        }
    }
}
