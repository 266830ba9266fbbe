/*
 * Resolves each listed cache definition against the root scope of the already running global Koin
 * context, with empty parameters, and fails if any of them yields null.
 */
package app.cache.modules

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.ScopeDefinition
import org.robolectric.RobolectricTestRunner

/**
 * The cache definitions, built from the app's Koin graph as the Application starts it.
 */
@RunWith(RobolectricTestRunner::class)
class CacheModulesTest {

  @Test
  fun everyDefinitionResolvesFromTheAppGraph() {
    val scope = GlobalContext.get().getScope(ScopeDefinition.ROOT_SCOPE_ID)
    val definitions = listOf(ApiServiceDefinition, LocationSettingsDefinition, RepositoryDefinition, SelectedNetworkTypeMapperDefinition,
      EndpointDefinition, UserAgentDefinition, TileUrlBuilderDefinition, UrlTileProviderDefinition, NetworkTypeLabelMapperDefinition,
      DeviceInfoDefinition)
    // Each definition's toString() is the failure message, so a null result names the definition
    // that produced it.
    definitions.forEach { assertTrue(it.toString(), it(scope, DefinitionParameters()) != null) }
  }
}
