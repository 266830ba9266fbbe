package app.cache.modules

import app.cache.model.SelectedNetworkTypeMapper

object ConnectionDefinition: Function2<p.a.c.n.a, p.a.c.k.a, SelectedNetworkTypeMapper> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): SelectedNetworkTypeMapper {
        // SelectedNetworkTypeMapper has no dependencies; every call makes a new instance.
        return SelectedNetworkTypeMapper()
    }
}
