/*
 * Creates a UserAgent from the Android context the container was started with. Nothing else is
 * taken from scope or parameters.
 */
package app.cache.modules

import app.cache.data.UserAgent
import org.koin.android.ext.koin.androidContext

object UserAgentDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, UserAgent> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): UserAgent {
        return UserAgent(context= scope.androidContext())
    }
}
