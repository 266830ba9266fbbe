package app.cache.modules

import app.cache.data.Endpoint
import i.d.a.w
import n.u

object EndpointDefinition: Function2<p.a.c.n.a, p.a.c.k.a, Endpoint> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): Endpoint {
        // Endpoint takes its dependencies by position: the u instance first, then w.
        return Endpoint(scope.a(u::class, null, null), scope.a(w::class, null, null))
    }
}
