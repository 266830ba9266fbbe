package app.cache.modules

import app.cache.model.ApiService
import app.cache.model.DeviceInfo

object ApiServiceDefinition: Function2<p.a.c.n.a, p.a.c.k.a, ApiService> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): ApiService {
        // ApiService needs only DeviceInfo from scope; parameters are ignored.
        return ApiService(
            deviceInfo = scope.a(DeviceInfo::class, null, null),
        )
    }
}
