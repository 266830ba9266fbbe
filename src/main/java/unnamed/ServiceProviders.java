package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies fixed service provider instances in place of ServiceLoader lookups.
 */
public final class ServiceProviders {

    /**
     * Returns an iterator over a one-element, fixed-size list holding a new
     * AndroidExceptionPreHandler, so each call builds a fresh instance and the iterator cannot
     * remove it.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(
                    new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}
            ).iterator();
        } catch (Throwable e) {
            // Any Throwable from construction, Errors included, is rewrapped with the same message
            // and cause as the error type ServiceLoader uses for provider failures.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Same single-provider pattern, yielding one new AndroidDispatcherFactory per call.
     */
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList(
                    new MainDispatcherFactory[]{new kotlinx.coroutines.android.AndroidDispatcherFactory()}
            ).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
