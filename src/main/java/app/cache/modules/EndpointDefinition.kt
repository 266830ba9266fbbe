package app.cache.modules

import app.cache.data.Endpoint
import com.google.gson.Gson as w
import okhttp3.OkHttpClient as u

object EndpointDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, Endpoint> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): Endpoint {
        // Endpoint takes its dependencies by position: the u instance first, then w.
        return Endpoint(scope.get(u::class, null, null), scope.get(w::class, null, null))
    }
}
