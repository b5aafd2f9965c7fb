package net.obrarix.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tagmanager.Container;
import com.parse.Parse;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.auth.FacebookAuthHandler;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.client.v3.ClientFactory;
import net.obrarix.preferences.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: holds the content API client and the tag containers (remote config, read from
 * the app's default container files), and starts Parse.
 */
public class AudikoApp extends Application {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Container container;
    private Container recognitionContainer;

    /**
     * Receives one config value: whether the terms must be accepted, or the interstitial frequency.
     */
    public interface AppValueListener {
        void onValue(Object value);
    }

    /**
     * Receives the app's tag container once it is loaded.
     */
    public interface AppContainerListener {
        void onContainerReady(Container container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        container = new Container(readJson(R.raw.container));
        recognitionContainer = new Container(readJson(R.raw.recognition_container));
        // Parse is reached on the same server as the content API (the debug-server setting).
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(new AppPreferences(this).getDebugServer().get() + "/parse/")
                .build());
        FacebookAuthHandler.initialize(this);
    }

    private JSONObject readJson(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Broken container resource", e);
        }
    }

    public RingtoneClientApi getClient() {
        return ClientFactory.getInstance(this);
    }

    public RingtoneClientApi getClientApi() {
        return getClient();
    }

    public RingtoneClientApi getApi() {
        return getClient();
    }

    public RingtoneClientApi getApiClient() {
        return getClient();
    }

    public RingtoneClientApi getRepository() {
        return getClient();
    }

    public RingtoneClientApi getPageLoader() {
        return getClient();
    }

    public String getClientId() {
        return getString(R.string.client_id);
    }

    public String getClientSecret() {
        return getString(R.string.client_secret);
    }

    public Container getContainer() {
        return container;
    }

    public Container getRecognitionContainer() {
        return recognitionContainer;
    }

    /**
     * Hands the container to the listener on the main thread, as a container load answers.
     */
    public void loadContainer(final AppContainerListener listener) {
        handler.post(() -> listener.onContainerReady(container));
    }

    public void addConfigListener(final AppValueListener listener) {
        handler.post(() -> listener.onValue(container.getBoolean("tos_required")));
    }

    public void addValueListener(final AppValueListener listener) {
        handler.post(() -> listener.onValue(container.getLong("interstitial_frequency")));
    }

    public void initAnalytics() {
        AnalyticsTracker.initialize(this);
    }

    /**
     * Drops the container answers still waiting for a screen that is going away.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
