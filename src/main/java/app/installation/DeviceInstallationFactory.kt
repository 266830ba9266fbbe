/*
 * Gathers the collaborators that describe the device and this installation, along with small
 * classes for task lookup, logging, hashing, last location, package info, the installation id and
 * the SDK version. LocationRepository and InstallationRepository draw on the permission checker
 * and a DeviceIdProvider. SdkInfo reads AppPackageInfo, so both report the same version code. Most
 * values are queried afresh on each call and are not cached.
 */
package app.installation

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.util.Base64
import android.util.Log
import app.sdk.core.common.DeviceSdk
import app.sdk.core.data.permission.PermissionChecker
import app.search.device.DeviceIdProvider
import androidx.core.content.pm.PackageInfoCompat
import app.telephony.TelephonyHolder
import java.security.MessageDigest

/**
 * Everything ReportJsonMapper.buildInstallation reads about the device and this installation.
 */
class DeviceInstallationFactory(
    val permissionChecker: PermissionChecker,
    val taskRepository: TaskRepository,
    val telephony: TelephonyHolder,
    val subscriptionIndex: Int,
    val hashGenerator: HashGenerator,
    val locationRepository: LocationRepository,
    val appPackageInfo: AppPackageInfo,
    val installationRepository: InstallationRepository,
    val sdkInfo: SdkInfo,
    val buildInfo: BuildInfo
)

data class TaskConfig(val id: Int)

/** The background tasks scheduled on this installation, by name, and the config they run with. */
class TaskRepository(private val taskNames: Set<String> = emptySet(), private val config: TaskConfig = TaskConfig(0)) {
    fun hasTask(name: String) = name in taskNames
    fun config() = config
}

class Logger(private val tag: String) {
    fun error(message: String) {
        Log.e(tag, message)
    }
}

/** Encodes bytes as Base64 after a prefix, for when no digest algorithm is available. */
class FallbackEncoder {
    /**
     * NO_WRAP keeps the encoded text on one line, with no trailing newline.
     */
    fun encode(prefix: String, bytes: ByteArray): String? = prefix + Base64.encodeToString(bytes, Base64.NO_WRAP)
}

class HashGenerator(
    private val algorithm: String = "SHA-256",
    val logger: Logger = Logger("HashGenerator"),
    val fallbackEncoder: FallbackEncoder = FallbackEncoder()
) {
    /**
     * Makes a new digest on every call, so callers never share digest state; getInstance throws
     * NoSuchAlgorithmException when the algorithm is unavailable.
     */
    fun messageDigest(): MessageDigest = MessageDigest.getInstance(algorithm)
}

/**
 * known tells a real fix at 0,0 apart from the default empty location.
 */
class LastLocation(val latitude: Double = 0.0, val longitude: Double = 0.0, private val known: Boolean = false) {
    fun hasCoordinates() = known
}

/** The newest last-known fix of any enabled provider, when location permission is granted. */
class LocationRepository(private val context: Context, private val permissionChecker: PermissionChecker) {
    @SuppressLint("MissingPermission")
    fun lastLocation(): LastLocation {
        // Fine permission counts only when it is exactly true, so null is treated as not granted;
        // coarse permission alone is enough.
        if (permissionChecker.hasFineLocationPermission() != true && !permissionChecker.hasCoarseLocationPermission()) return LastLocation()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return LastLocation()
        // Picks the newest fix by time: a GPS fix at 1000 ms and a network fix at 2000 ms give the
        // network one.
        val newest = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        return newest?.let { LastLocation(it.latitude, it.longitude, true) } ?: LastLocation()
    }
}

class AppPackageInfo(val context: Context) {
    /** -1 until Play Services has been looked up. */
    var playServicesVersionCode: Long = -1L

    private fun packageInfo() = context.packageManager.getPackageInfo(context.packageName, 0)
    /**
     * PackageInfoCompat joins the major and minor version codes into one Long on every API level.
     */
    fun versionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo())
    fun versionName(): String? = packageInfo().versionName
    fun targetSdkVersion(): Int = context.applicationInfo.targetSdkVersion
}

data class Installation(val id: String)

class InstallationRepository(private val deviceIdProvider: DeviceIdProvider) {
    fun installation(): Installation? = Installation(deviceIdProvider.getDeviceId())
}

/** The measuring client is this app, so its version is the app's version code. */
class SdkInfo(private val appPackageInfo: AppPackageInfo) {
    fun version(): Long = appPackageInfo.versionCode()
}

class BuildInfo(val sdkChecker: DeviceSdk, val permissionChecker: PermissionChecker)
