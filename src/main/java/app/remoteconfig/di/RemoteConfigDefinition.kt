package app.remoteconfig.di

import app.remoteconfig.RemoteConfigSource
import app.remoteconfig.store.ConfigStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigDefinition : Function2<p.a.c.n.a, p.a.c.k.a, RemoteConfigSource> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): RemoteConfigSource {
        // The remote config is always FirebaseRemoteConfig's default instance, and the store is
        // taken from scope.
        return RemoteConfigSource(remoteConfig = FirebaseRemoteConfig.getInstance(), store = scope.a(ConfigStore::class, null, null))
    }
}
