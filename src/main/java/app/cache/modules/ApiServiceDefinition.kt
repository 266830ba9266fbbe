/*
 * Builds the ApiService when the Koin container resolves it. DeviceInfo comes from the same scope.
 * The base URL is read from the coverage_server_url string resource.
 */
package app.cache.modules

import app.cache.model.ApiService
import app.cache.model.DeviceInfo
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.android.ext.koin.androidContext

object ApiServiceDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, ApiService> {
    /**
     * androidContext() only works if the container was started with an Android context; without
     * one, resolving ApiService fails.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): ApiService {
        // ApiService takes DeviceInfo from scope and the server address setting; parameters are ignored.
        return ApiService(
            deviceInfo = scope.get(DeviceInfo::class, null, null),
            baseUrl = scope.androidContext().getString(R.string.coverage_server_url),
        )
    }
}
