/*
 * Drives each banner adapter through loadBanner with an Answers listener, a live Robolectric
 * activity and hand-built local and server extras, then checks what the listener recorded and what
 * intent or broadcast the loaded view's click produced. setUp gives every test a fresh activity
 * and Answers, and tests that load more than once replace answers so an earlier result can't
 * satisfy a later assertion. Adapters that answer after background work are waited on with
 * awaitAnswer, which idles the main looper until loaded or failed is set. The HTTP-backed tests
 * start a loopback HttpServer before loading and stop it once the answer is in.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each of the app's banner adapters started as the ad SDK starts it, through loadBanner: it hands
 * its view to onBannerLoaded or reports its error code, and its click does its action.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /** What the SDK's listener was told. */
    static final class Answers implements CustomEventBanner.CustomEventBannerListener {
        /**
         * Last view handed to onBannerLoaded; stays null until a load succeeds, which awaitAnswer
         * and the failure assertions rely on.
         */
        View loaded;
        /**
         * Last error reported; null while no failure has been reported.
         */
        MoPubErrorCode failed;
        /**
         * Counts every onBannerClicked call, so a click reported twice shows as 2 and fails the
         * assertions that expect 1.
         */
        int clicks;

        @Override
        public void onBannerLoaded(View bannerView) {
            // Overwrites rather than collects, so only the most recent load is visible.
            loaded = bannerView;
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            failed = errorCode;
        }

        @Override
        public void onBannerClicked() {
            clicks++;
        }
    }

    private Activity activity;
    /**
     * Replaced partway through the tests that load more than once, so each load is judged on its
     * own answers.
     */
    private Answers answers;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so adapters get a live
        // context whose started activities Robolectric records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        answers = new Answers();
    }

    /**
     * Pairs consecutive arguments as key then value, e.g. server("title", "Buy", "url", "u") gives
     * {title=Buy, url=u}; a repeated key keeps its later value, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> server(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Local extras carry the track under artist and title; a null argument is stored as a null
     * value, which the TonefuseButton test uses.
     */
    private static Map<String, Object> local(String artist, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("artist", artist);
        map.put("title", title);
        return map;
    }

    /**
     * The adapters tested here put their button first inside a container; the casts throw
     * ClassCastException if the loaded view isn't a ViewGroup or its first child isn't a Button.
     */
    private static Button button(View container) {
        return (Button) ((ViewGroup) container).getChildAt(0);
    }

    /** Runs the main looper until the resolution task has answered. */
    private void awaitAnswer() throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and stops as soon as
        // either callback has fired; on timeout it returns quietly and leaves the assertions to
        // fail.
        for (int i = 0; i < 500 && answers.loaded == null && answers.failed == null; i++) {
            Thread.sleep(10);
            // Idling runs what the background work posted to the main looper, which is where the
            // listener gets called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gamesBannerOpensDiscovery() {
        // Empty extras on both sides: the games banner loads without any configuration.
        new GamesBanner().loadBanner(activity, answers,
                Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());

        ((ViewGroup) answers.loaded).getChildAt(0).performClick();

        // The one click must both reach the listener and start the discovery activity.
        assertEquals(1, answers.clicks);
        assertEquals(DiscoveryMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adButtonNeedsTitleAndTarget() {
        // A url without a title is rejected with a configuration error.
        new AdButton().loadBanner(activity, answers, local("a", "t"), server("url", "http://x"));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, answers.failed);

        // Fresh listener, so the second assertion can't pass on the first failure still held.
        answers = new Answers();
        // A title without url or action is rejected the same way, and no view is handed over.
        new AdButton().loadBanner(activity, answers, local("a", "t"), server("title", "Buy"));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, answers.failed);
        assertNull(answers.loaded);
    }

    @Test
    public void adButtonWithActionBroadcastsIt() {
        // With an action, the click is sent as a broadcast carrying the sku extra instead of
        // starting an activity.
        new AdButton().loadBanner(activity, answers, local("a", "t"),
                server("title", "Remove ads", "action", "net.obrarix.REMOVE_ADS", "sku", "remove_ads_1"));

        Button button = button(answers.loaded);
        assertEquals("Remove ads", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // Robolectric records broadcasts on the application, so the first recorded intent is the
        // one the click sent.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("net.obrarix.REMOVE_ADS", sent.getAction());
        assertEquals("remove_ads_1", sent.getStringExtra("sku"));
        assertEquals(1, answers.clicks);
    }

    @Test
    public void adButtonWithUrlOpensTheResolvedLink() throws Exception {
        // Port 0 lets the system choose a free loopback port, read back on the next line, so the
        // test never clashes with a port in use.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // /go answers 302 with a Location pointing at /offer; a length of -1 means the response
        // has no body.
        server.createContext("/go", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/offer");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/offer", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The adapter is expected to follow the redirect before it answers, so the wait has to
            // finish while the server is still running.
            new AdButton().loadBanner(activity, answers, local("a", "t"),
                    server("title", "Get it", "url", base + "/go"));
            awaitAnswer();
        } finally {
            // Stopped in finally so a failed wait doesn't leave the port bound; a delay of 0 means
            // stop doesn't wait for open exchanges.
            server.stop(0);
        }

        button(answers.loaded).performClick();

        // The click opens the resolved /offer address, not the /go link the server extras held.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "/offer", opened.getDataString());
    }

    @Test
    public void adButtonWhoseLinkCannotBeReachedFails() throws Exception {
        // A port on this machine that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        final String base = "http://127.0.0.1:" + closed.getLocalPort();
        // Closing the just-bound socket frees its port, so connecting to it is refused.
        closed.close();

        new AdButton().loadBanner(activity, answers, local("a", "t"),
                server("title", "Get it", "url", base + "/go"));
        awaitAnswer();

        // An unreachable link is treated like a missing one: a configuration error and no view.
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, answers.failed);
        assertNull(answers.loaded);
    }

    @Test
    public void upgradeButtonLoadsOnceItsLinkIsChecked() throws Exception {
        // The fixed link is reached through a proxy on this machine, which answers it.
        final List<String> asked = new ArrayList<>();
        // Serves as the HTTP proxy for the whole JVM once the properties below point at it, and
        // records each requested URI; a request through a proxy carries the absolute URI, which is
        // why asked holds the full link.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        proxy.start();
        // http.proxyHost and http.proxyPort are the standard java.net properties HttpURLConnection
        // reads, so the adapter's fixed link is fetched through this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            new UpgradeButton().loadBanner(activity, answers,
                    Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());
            awaitAnswer();
        } finally {
            // Cleared in finally because they are process-wide and would reroute every later
            // test's HTTP requests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }

        // Exactly one request was made, for the fixed link, before the banner loaded; the click
        // then opens that same link.
        assertEquals(Collections.singletonList("http://taps.io/upgrade_button"), asked);
        button(answers.loaded).performClick();
        assertEquals("http://taps.io/upgrade_button",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, answers.clicks);
    }

    @Test
    public void tonefuseButtonLinksTheTrack() {
        // The slash in the artist comes out as %2F while the dots in the title stay as they are,
        // followed by two fixed tracking parameters.
        new TonefuseButton().loadBanner(activity, answers, local("AC/DC", "T.N.T."),
                Collections.<String, String>emptyMap());

        button(answers.loaded).performClick();

        assertEquals("http://ringtones.example/go/sendtomobile?artist=AC%2FDC&song=T.N.T."
                        + "&utm_source=ringtonesapp&utm_medium=androidApp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        answers = new Answers();
        // A null artist gives a configuration error instead of a link.
        new TonefuseButton().loadBanner(activity, answers, local(null, "T.N.T."),
                Collections.<String, String>emptyMap());
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, answers.failed);
    }

    @Test
    public void tonesHubAddsTheTrackWhenTheServerAsks() {
        // artist=true asks for the track in the link: artist and title joined by a space, and
        // spaces encoded as +.
        new TonesHub().loadBanner(activity, answers, local("Foo Fighters", "Everlong"),
                server("campaign_id", "42", "artist", "true"));
        button(answers.loaded).performClick();
        assertEquals("http://app.toneshub.com/?cid=42&artist=Foo+Fighters+Everlong",
                shadowOf(activity).getNextStartedActivity().getDataString());

        answers = new Answers();
        // Without the artist flag only the campaign id goes into the link.
        new TonesHub().loadBanner(activity, answers, local("Foo Fighters", "Everlong"),
                server("campaign_id", "42"));
        button(answers.loaded).performClick();
        assertEquals("http://app.toneshub.com/?cid=42",
                shadowOf(activity).getNextStartedActivity().getDataString());

        answers = new Answers();
        // A missing campaign_id is a configuration error even with the artist flag set.
        new TonesHub().loadBanner(activity, answers, local("a", "t"), server("artist", "true"));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, answers.failed);
    }

    @Test
    public void facebookNativeBannerReportsTheNetworkAnswer() {
        // With a placement id the answer comes once the main looper has run, and here it is
        // NETWORK_NO_FILL.
        new FacebookNativeBanner().loadBanner(activity, answers,
                Collections.<String, Object>emptyMap(), server("placement_id", "123_456"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, answers.failed);

        answers = new Answers();
        FacebookNativeBanner invalid = new FacebookNativeBanner();
        // Without placement_id the failure is immediate, INTERNAL_ERROR, with no idling needed.
        invalid.loadBanner(activity, answers,
                Collections.<String, Object>emptyMap(), server());
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, answers.failed);
        assertNull(answers.loaded);
        // The SDK invalidates the failed adapter as it moves on.
        invalid.onInvalidate();
    }
}
