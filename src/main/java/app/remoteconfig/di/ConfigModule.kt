package app.remoteconfig.di

import com.google.android.material.R

object ConfigModule {
    /**
     * Built once, on first access to ConfigModule; ConfigModuleDefinition supplies its
     * registrations.
     */
    val module: org.koin.core.module.Module = org.koin.dsl.module(false, false, ConfigModuleDefinition)
}
