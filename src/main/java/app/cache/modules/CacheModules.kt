/*
 * Exposes one Koin Module built by running CacheModuleDefinition as its declaration.
 */
package app.cache.modules

import org.koin.core.module.Module
import org.koin.dsl.module

object CacheModules {

  val module: Module = module(moduleDeclaration = CacheModuleDefinition())

}
