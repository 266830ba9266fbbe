/*
 * Koin definition that builds DeviceInfo from the manifest version name, the DeviceIdProvider's
 * ID, the URL-encoded device model and the SDK level.
 */
package app.cache.modules

import android.os.Build
import app.cache.model.DeviceInfo
import app.search.device.DeviceIdProvider
import app.util.Utils
import org.koin.android.ext.koin.androidContext
import java.net.URLEncoder

object DeviceInfoDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, DeviceInfo> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): DeviceInfo {
        // The version name and device ID are read once per call of this definition.
        val appVersionName = Utils.getVersionNameFromManifest(scope.androidContext())
        // This is a plain get with no qualifier or parameters, so Koin throws if no
        // DeviceIdProvider is defined.
        val deviceIdProvider: DeviceIdProvider = scope.get(DeviceIdProvider::class, null, null)
        return DeviceInfo(
            versionCode= appVersionName,
            deviceId = deviceIdProvider.getDeviceId(),
            deviceType = URLEncoder.encode(Build.MODEL, "UTF-8"),
            apiLevel= Build.VERSION.SDK_INT,
        )
    }
}
