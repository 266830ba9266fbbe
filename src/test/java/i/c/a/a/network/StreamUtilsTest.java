/*
 * Checks StreamUtils.readStream and the ServiceProviders loaders in one test. readStream must
 * decode UTF-8 and join the lines with their terminators dropped. The loaders must yield the
 * Android coroutine exception pre-handler and a main dispatcher factory that builds a
 * HandlerDispatcher.
 */
package i.c.a.a.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import kotlinx.coroutines.android.HandlerDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.ServiceProviders;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilsTest {
    @Test
    public void readStreamJoinsLinesAndProvidersGiveTheAndroidMainDispatcher() throws Exception {
        // Both \n and \r\n are dropped with no separator added, and the three-byte UTF-8 euro sign
        // comes through as one character.
        assertEquals("ab\u20ac", StreamUtils.readStream(
                new ByteArrayInputStream("a\nb\r\n\u20ac".getBytes(StandardCharsets.UTF_8))));

        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler",
                ServiceProviders.loadExceptionHandlers().next().getClass().getName());
        // Only the first provider from each loader is checked, and the factory is handed itself as
        // the whole list of factories.
        MainDispatcherFactory factory = (MainDispatcherFactory) ServiceProviders.loadMainDispatcherFactories().next();
        assertTrue(factory.createDispatcher(Collections.singletonList(factory)) instanceof HandlerDispatcher);
    }
}
