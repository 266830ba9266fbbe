/*
 * Checks what the app's startup leaves behind, once Robolectric has created the Application named
 * in the manifest. The first test resolves every definition of five Koin modules from the global
 * container by primary type and qualifier. It then runs thirteen standalone definition functions
 * against the root scope with no parameters, and each failure message is the definition's
 * toString. The second test searches the runtime-registered receivers for the upgrade receiver.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.module.Module;
import org.koin.core.parameter.DefinitionParametersKt;
import org.koin.core.scope.Scope;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.cache.modules.ApiServiceDefinition;
import app.cache.modules.CacheModules;
import app.cache.modules.DeviceInfoDefinition;
import app.cache.modules.EndpointDefinition;
import app.cache.modules.LocationSettingsDefinition;
import app.cache.modules.NetworkTypeLabelMapperDefinition;
import app.cache.modules.RepositoryDefinition;
import app.cache.modules.SelectedNetworkTypeMapperDefinition;
import app.cache.modules.TileUrlBuilderDefinition;
import app.cache.modules.UrlTileProviderDefinition;
import app.cache.modules.UserAgentDefinition;
import app.cache.modules.ViewModelDefinition;
import app.di.module.AppModuleHolder;
import app.remoteconfig.di.ConfigModule;
import app.remoteconfig.di.ConfigStoreDefinition;
import app.remoteconfig.di.RemoteConfigDefinition;
import app.report.di.ReportModule;
import app.tasks.di.TaskModule;
import kotlin.jvm.functions.Function2;
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /** The manifest's Application started Koin: every definition of its modules resolves, and each *Definition object builds from its scope. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void everyDefinitionResolvesFromTheStartedApp() {
        // Reads the global container; if the Application never started Koin this throws before any
        // assertion runs.
        Koin koin = KoinJavaComponent.getKoin();
        for (Module module : Arrays.asList(AppModuleHolder.INSTANCE.getModule(), TaskModule.INSTANCE.getModule(),
                CacheModules.INSTANCE.getModule(), ConfigModule.INSTANCE.getModule(), ReportModule.INSTANCE.getModule())) {
            for (BeanDefinition definition : module.getDefinitions()) {
                // Only the primary type is looked up, so extra types a definition binds are not
                // checked; the null parameter holder makes a definition that reads a parameter
                // fail here.
                assertNotNull(definition.toString(), koin.get(definition.getPrimaryType(), definition.getQualifier(), null));
            }
        }
        Scope scope = koin.getScopeRegistry().getRootScope();
        // Invoking a definition function runs its body on the root scope directly, outside Koin's
        // registry, so it is checked whether or not a module registers it.
        for (Function2 definition : Arrays.<Function2>asList(ApiServiceDefinition.INSTANCE, LocationSettingsDefinition.INSTANCE,
                RepositoryDefinition.INSTANCE, SelectedNetworkTypeMapperDefinition.INSTANCE, EndpointDefinition.INSTANCE,
                UserAgentDefinition.INSTANCE, TileUrlBuilderDefinition.INSTANCE, UrlTileProviderDefinition.INSTANCE,
                NetworkTypeLabelMapperDefinition.INSTANCE, DeviceInfoDefinition.INSTANCE, ViewModelDefinition.INSTANCE,
                ConfigStoreDefinition.INSTANCE, RemoteConfigDefinition.INSTANCE)) {
            assertNotNull(definition.toString(), definition.invoke(scope, DefinitionParametersKt.emptyParametersHolder()));
        }
    }

    @Test
    public void startRegistersTheUpgradeReceiver() {
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Both conditions must hold for the same receiver, and the OR keeps a match once
            // found. Only receivers registered through registerReceiver appear in this list, so
            // one declared only in the manifest would not count.
            registered |= wrapper.broadcastReceiver instanceof AppUpgradedReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        }
        assertTrue(registered);
    }
}
