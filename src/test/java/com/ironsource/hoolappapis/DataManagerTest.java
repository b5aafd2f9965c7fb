/*
 * Runs the DataManager singleton against a local CatalogueServer: setup starts the server, points
 * the config's app-key template at it, initializes, and waits until reference data loads before
 * any test fetches. Every fetch hands its reply to a ResultCallback run on the main looper, so
 * helpers gather replies into lists and idle the looper until one arrives. A request failure
 * reaches onStart, which the collect helper turns into an AssertionError unless a test passes its
 * own callback.
 */
package com.ironsource.hoolappapis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ironsource.hoolappapis.callbacks.Callback;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.datamanager.InitConfig;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import catalogue.CatalogueServer;

/** DataManager against the replacement catalogue server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /** The fields the app grids ask for. */
    private static final String[] FIELDS = {"id", "app_id", "icon", "price", "title", "rating"};

    private CatalogueServer server;
    private InitConfig config;
    /**
     * getInstance returns one process-wide DataManager, so state from earlier tests carries over;
     * setup initializes it again against each new server.
     */
    private final DataManager dm = DataManager.getInstance();

    @Before
    public void loadReferenceData() throws Exception {
        server = new CatalogueServer();
        // Port 0 lets the server bind any free port; start returns the one it got, which goes into
        // the URL.
        int port = server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        config = new InitConfig();
        // The template keeps {0} and {1} for DataManager to fill in per request.
        config.setAppKey("http://127.0.0.1:" + port + "/{0}/{1}");
        final List<Boolean> ready = new ArrayList<>();
        dm.initialize(context, config, Locale.US, new String[0]);
        // Added after initialize and before fetchReferenceData, so the listener hears that fetch's
        // outcome.
        dm.addListener(new Callback() {
            public void onSuccess() { ready.add(true); }
            public void onFailure() { ready.add(false); }
        });
        dm.fetchReferenceData(context, config);
        await(ready);
        // The first signal must be success; a failure here fails the test before its body runs.
        assertEquals(true, ready.get(0));
    }

    @After
    public void stop() {
        // unreachableServerReportsFailure stops the server itself and clears this field, so it is
        // not stopped twice.
        if (server != null) server.stop();
    }

    @Test
    public void loadsCategoryChartAndSearchApps() throws Exception {
        assertEquals("102", dm.getAppData().getSortedCats().get(0).getName());
        assertEquals("Top Free Apps", dm.getAppData().getLabels(2)[0].getText());

        // Action (101) has 5 free apps: a full page of 3, then a short page of 2.
        AppDetails[] page0 = category(0, PriceFilter.FREE);
        // Page 1 at size 3 starts at the fourth free Action app, leaving two of the five.
        AppDetails[] page1 = category(1, PriceFilter.FREE);
        assertEquals(3, page0.length);
        assertEquals(2, page1.length);
        assertEquals("com.example.action.blaster", page0[0].getTitle()); // getTitle holds app_id
        for (AppDetails app : page1) assertTrue(app.isFree());
        // The paid Action apps fit on one page of 3: two of them.
        AppDetails[] paid = category(0, PriceFilter.PAID);
        assertEquals(2, paid.length);
        for (AppDetails app : paid) assertFalse(app.isFree());

        List<List<ResultGroup<Label>>> chart = new ArrayList<>();
        // Page 0 of size 5 for badge 6; the reply holds one group whose entity name is the badge
        // id.
        dm.fetchBadgeItems(0, 5, new Integer[]{6}, FIELDS, collect(chart));
        await(chart);
        assertEquals("6", chart.get(0).get(0).getEntity().getName());
        assertEquals(5, chart.get(0).get(0).getItems().length);

        List<List<AppDetails>> found = new ArrayList<>();
        // Two catalogue apps match "photo", both within the first page of 20, in the order the
        // assertions expect.
        dm.fetchApps(0, 20, FIELDS, "photo", null, collect(found));
        await(found);
        assertEquals(2, found.get(0).size());
        assertEquals("Photo Editor", found.get(0).get(0).getCategory()); // getCategory holds title
        assertEquals("Photo Vault", found.get(0).get(1).getCategory());
    }

    /** A name with a non-ASCII letter comes through intact. */
    @Test
    public void searchShowsANonAsciiName() throws Exception {
        List<List<AppDetails>> found = new ArrayList<>();
        dm.fetchApps(0, 20, FIELDS, "échecs", null, collect(found));
        await(found);
        assertEquals("Échecs Royale", found.get(0).get(0).getCategory()); // getCategory holds title
    }

    /** A page past the end holds no group, so the grid's empty-result rule ends paging. */
    @Test
    public void pagePastTheEndIsEmpty() throws Exception {
        // Top Paid Games (7) has 6 apps.
        List<List<ResultGroup<Label>>> full = new ArrayList<>();
        // With 6 apps and 3 per page, page 1 covers apps 4 to 6 and is full; page 2 would start at
        // app 7.
        dm.fetchBadgeItems(1, 3, new Integer[]{7}, FIELDS, collect(full));
        await(full);
        assertEquals(3, full.get(0).get(0).getItems().length);

        List<List<ResultGroup<Label>>> past = new ArrayList<>();
        dm.fetchBadgeItems(2, 3, new Integer[]{7}, FIELDS, collect(past));
        await(past);
        // The past-the-end reply is a list with no group at all, not a group with zero items.
        assertEquals(0, past.get(0).size());

        List<List<AppDetails>> none = new ArrayList<>();
        // Both "photo" matches sit on page 0, so page 1 returns an empty list.
        dm.fetchApps(1, 20, FIELDS, "photo", null, collect(none));
        await(none);
        assertEquals(0, none.get(0).size());
    }

    /** A cached copy that does not parse is passed over, and the server's reference data goes in. */
    @Test
    public void unreadableCachedReferenceDataWaitsForTheServers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A truncated JSON object under the cache key; commit writes it synchronously, so it is in
        // place before initialize runs.
        context.getSharedPreferences("hoolapp", Context.MODE_PRIVATE).edit()
                .putString("sharedPrefsJSON", "{\"Cats\": {").commit();
        final List<Boolean> ready = new ArrayList<>();
        dm.addListener(new Callback() {
            public void onSuccess() { ready.add(true); }
            public void onFailure() { ready.add(false); }
        });
        dm.initialize(context, config, Locale.US, new String[0]);
        dm.fetchReferenceData(context, config);
        await(ready);
        // Success together with the server's sorted categories shows the unreadable cached copy
        // did not end the load.
        assertEquals(true, ready.get(0));
        assertEquals("102", dm.getAppData().getSortedCats().get(0).getName());
    }

    /** A failed request reaches the callers' failure path, onStart. */
    @Test
    public void unreachableServerReportsFailure() throws Exception {
        // With the server down, connections to its port are refused, so the fetch fails.
        server.stop();
        server = null;
        final List<String> calls = new ArrayList<>();
        dm.fetchFilteredItems(0, 3, new Integer[]{101}, PriceFilter.FREE, FIELDS,
                new ResultCallback<List<ResultGroup<Category>>>() {
                    public void onStart() { calls.add("failed"); }
                    public void onResult(List<ResultGroup<Category>> data, HashMap params) { calls.add("result"); }
                });
        await(calls);
        // Exactly one call, and it is onStart; onResult never ran.
        assertArrayEquals(new Object[]{"failed"}, calls.toArray());
    }

    @Test
    public void developersWithBadgesCanBeSerialized() throws Exception {
        List<List<ResultGroup<Category>>> result = new ArrayList<>();
        // developer is among the requested fields so that each app carries a developer object to
        // serialize.
        dm.fetchFilteredItems(0, 5, new Integer[]{101}, PriceFilter.FREE, new String[]{"id", "app_id", "title", "developer"}, collect(result));
        await(result);
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        for (AppDetails app : result.get(0).get(0).getItems()) {
            // No assertion is needed: writeObject throws NotSerializableException for any
            // developer object that cannot be written, which fails the test.
            out.writeObject(app.getDeveloper());
        }
    }

    /**
     * Fetches one page of 3 from category 101 with the given price filter, checks the first group
     * is that category and returns its apps.
     */
    private AppDetails[] category(int page, PriceFilter filter) throws Exception {
        List<List<ResultGroup<Category>>> result = new ArrayList<>();
        dm.fetchFilteredItems(page, 3, new Integer[]{101}, filter, FIELDS, collect(result));
        await(result);
        assertEquals("101", result.get(0).get(0).getEntity().getName());
        return result.get(0).get(0).getItems();
    }

    private static <T> ResultCallback<T> collect(final List<T> into) {
        return new ResultCallback<T>() {
            // The reply runs on the main looper inside await, so this error surfaces on the test
            // thread and fails the test.
            public void onStart() { throw new AssertionError("request failed"); }
            public void onResult(T data, HashMap params) { into.add(data); }
        };
    }

    /** Replies are handed over on the main looper. */
    private static void await(List<?> list) throws InterruptedException {
        // Idles the main looper every 5 ms for up to ten seconds, so a reply that never comes
        // fails with "no reply" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse("no reply", list.isEmpty());
    }
}
