package net.obrarix.app;

import com.parse.ParseTestSupport;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as the manifest declares it, ending each test as the end of its process would: Parse
 * and the app's process-wide singletons go, so the next test starts afresh.
 */
public class TestAudikoApp extends AudikoApp_ implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseTestSupport.destroy();
        clear("net.obrarix.client.v3.ClientFactory", "instance");
        clear("net.obrarix.client.v3.AuthInterceptorFactory", "instance");
        clear("net.obrarix.client.v3.AppVersionInterceptor", "instance");
        clear("net.obrarix.provider.AudikoDatabaseHelper", "sInstance");
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
