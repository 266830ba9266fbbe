package app.cache.modules

import app.cache.model.NetworkTypeLabelMapper

object SessionDefinition: Function2<p.a.c.n.a, p.a.c.k.a, NetworkTypeLabelMapper> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): NetworkTypeLabelMapper {
        // NetworkTypeLabelMapper has no dependencies; every call makes a new instance.
        return NetworkTypeLabelMapper()
    }
}
