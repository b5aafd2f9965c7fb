package net.obrarix.app;

import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.parse.ParseTestSupport;

import net.obrarix.preferences.AppPreferences;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as the manifest declares it, ending each test as the end of its process would: Parse
 * and the app's process-wide singletons go, so the next test starts afresh. Until a test starts a
 * server and points a setting at it, the servers' settings point at this machine, so nothing a
 * test does leaves it.
 */
public class TestAudikoApp extends AudikoApp_ implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        AppPreferences prefs = new AppPreferences(this);
        if (!prefs.getDebugServer().exists()) {
            prefs.getDebugServer().put("http://127.0.0.1:9");
        }
        if (!prefs.getTrackFeedServer().exists()) {
            prefs.getTrackFeedServer().put("http://127.0.0.1:9");
        }
        getSharedPreferences(RemoteConfig.LOCAL_VALUES_PREFS, 0).edit()
                .putString("resizer_url_width_height_template", "{0}")
                .putString("resizer_url_width_template", "{0}")
                .commit();
        // There are no Play services here: the advertising-id service the Facebook SDK binds to
        // can't be bound, as on a device without them.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
        // A thread that the test before left running may have made these again after it ended.
        clearSingletons();
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseTestSupport.destroy();
        clearSingletons();
    }

    private static void clearSingletons() {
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
