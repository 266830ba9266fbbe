package app.cache.modules

import android.os.Build
import app.cache.model.DeviceInfo
import app.search.DeviceIdProvider
import app.util.AppRandom
import com.google.android.material.R
import java.net.URLEncoder

object UserAgentDefinition: Function2<p.a.c.n.a, p.a.c.k.a, DeviceInfo> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): DeviceInfo {
        // The version name and device ID are read once per call of this definition.
        val appVersionName = AppRandom.getVersionNameFromManifest(R.style.b(scope))
        val deviceIdProvider: DeviceIdProvider = scope.a(DeviceIdProvider::class, null, null)
        return DeviceInfo(
            appVersionName= appVersionName,
            deviceId = deviceIdProvider.getDeviceId(),
            deviceType = URLEncoder.encode(Build.MODEL, "UTF-8"),
            apiVersion= Build.VERSION.SDK_INT,
        )
    }
}
