/*
 * Exposes the remote-config Koin module, whose registrations come from ConfigModuleDefinition.
 */
package app.remoteconfig.di

object ConfigModule {
    val module: org.koin.core.module.Module = org.koin.dsl.module(false, false, ConfigModuleDefinition)
}
