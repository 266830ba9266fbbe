package app.remoteconfig.di

import com.google.android.material.R

object ConfigModule {
    /**
     * Built once, on first access to ConfigModule; ConfigModuleDefinition supplies its
     * registrations.
     */
    val module: p.a.c.j.a = R.style.N(false, false, ConfigModuleDefinition, 3)
}
