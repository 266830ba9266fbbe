package app.cache.modules

import app.cache.data.Endpoint
import com.google.gson.Gson
import okhttp3.OkHttpClient

object EndpointDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, Endpoint> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): Endpoint {
        // Endpoint takes its dependencies by position: the OkHttpClient first, then Gson.
        return Endpoint(scope.get(OkHttpClient::class, null, null), scope.get(Gson::class, null, null))
    }
}
