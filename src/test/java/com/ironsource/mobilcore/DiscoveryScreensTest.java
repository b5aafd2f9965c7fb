/*
 * Drives the discovery screens end to end under Robolectric. Setup resets the process-wide
 * singletons and the game database by reflection, starts a CatalogueServer, installs shadow
 * packages, stores the server URL and image templates in preferences, and then calls
 * MobileCore.init. Tests open screens as the app does, read back the intent each startActivity
 * recorded, build that activity with Robolectric and inspect its adapters and views. Work runs on
 * background threads that post to the main looper, so idle and await pump the looper with short
 * sleeps until a condition holds or 500 rounds pass; two tests run their own HttpServer as an
 * offer tracker.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.ironsource.mobilcore.discovery.adapters.objects.ArrayItem;
import com.ironsource.mobilcore.discovery.adapters.objects.CategoryItem;
import com.ironsource.mobilcore.discovery.adapters.objects.ChartItem;
import com.ironsource.mobilcore.discovery.data.RecordStore;
import com.ironsource.mobilcore.discovery.data.UserGamesManager;
import com.ironsource.mobilcore.discovery.monetization.offers.MonetizableAppsFeed;
import com.ironsource.mobilcore.discovery.monetization.offers.OfferResolver;
import com.ironsource.mobilcore.discovery.ui.activities.CategoriesInfiniteAppsActivity;
import com.ironsource.mobilcore.discovery.ui.activities.ChartsInfiniteAppsActivity;
import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;
import com.ironsource.mobilcore.discovery.ui.activities.SearchActivity;
import com.ironsource.mobilcore.discovery.ui.views.AppItemView;
import com.ironsource.mobilcore.discovery.ui.views.CategoryItemView;
import com.ironsource.mobilcore.discovery.ui.views.HistorySearchView;
import com.ironsource.mobilcore.discovery.ui.views.LoadMoreListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import catalogue.CatalogueServer;

/**
 * The discovery screens as MobileCore.launchDiscovery opens them, against the replacement
 * catalogue server on a free loopback port. The user has three games installed (two action, one
 * puzzle) and one tool.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScreensTest {

    /**
     * The one installed package given a launcher entry; tapping it is expected to start it
     * directly.
     */
    private static final String BLASTER = "com.example.action.blaster";

    private CatalogueServer server;
    private Application app;

    @Before
    public void startDiscovery() throws Exception {
        // The discovery's parts are process-wide singletons: each test starts from new ones.
        for (String[] field : new String[][] {
                {"com.ironsource.hoolappapis.datamanager.DataManager", "instance"},
                {"com.ironsource.mobilcore.discovery.data.UserGamesManager", "instance"},
                {"com.ironsource.mobilcore.discovery.config.RemoteConfig", "instance"},
                {"com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker", "instance"},
                {"com.ironsource.mobilcore.discovery.monetization.offers.MonetizableAppsFeed", "instance"},
                {"com.ironsource.mobilcore.discovery.adapters.HomeDataLoader", "instance"}}) {
            setStatic(Class.forName(field[0]), field[1], null);
        }
        Class<?> db = Class.forName("com.ironsource.mobilcore.discovery.data.GameDatabase");
        // The database lives in a nested holder class, so a new one is made through its declared
        // no-argument constructor, made accessible, and stored there.
        java.lang.reflect.Constructor<?> newDb = db.getDeclaredConstructor();
        newDb.setAccessible(true);
        setStatic(Class.forName("com.ironsource.mobilcore.discovery.data.GameDatabase$InstanceHolder"), "instance", newDb.newInstance());
        // Reset so that init below runs its setup again instead of finding the SDK already
        // started.
        setStatic(MobileCore.class, "initialized", false);

        server = new CatalogueServer();
        // Port 0 binds any free port; the returned port goes into the catalogue URL below.
        int port = server.start(0);
        app = RuntimeEnvironment.getApplication();
        // Three games in two categories (action twice, puzzle once), one tool and the store app;
        // only the first gets a launcher entry.
        installPackage(BLASTER, true);
        installPackage("com.example.action.ninjarun", false);
        installPackage("com.example.puzzle.blockdrop", false);
        installPackage("com.example.tools.flashlight", false);
        installPackage("com.android.vending", false);

        // The URL template keeps {0} and {1} for the client to fill in per request.
        app.getSharedPreferences("com.ironsource.mobilcore.discovery.PREF", 0).edit()
                .putString(MobileCore.PREF_CATALOGUE_URL, "http://127.0.0.1:" + port + "/{0}/{1}").commit();
        // Images straight from the loopback server, not through the remote resizer.
        app.getSharedPreferences("com.ironsource.mobilcore.discovery.REMOTE_CONFIG_LOCAL", 0).edit()
                .putString("resizer_url_width_height_template", "{0}")
                .putString("resizer_url_width_template", "{0}").commit();

        // Runs last, once packages and preferences are in place.
        MobileCore.init(app, "test-hash", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.DISCOVERY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void installedPackagesAreSortedIntoTheUserGamesStore() throws Exception {
        // Games only, the category with most installed games first; the tool is left out.
        awaitUserGames();
        // Action (101) has two installed games and puzzle (102) one, so 101 leads.
        assertEquals("[101, 102]", categoryIds().toString());
        assertEquals(3, installedGames());

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racing.driftking"));
        // The package is registered before the broadcast, so it is already installed when the
        // receiver handles the intent.
        installPackage("com.example.racing.driftking", false);
        app.sendBroadcast(added);
        // A one-element array lets the anonymous Callable keep the last list it read.
        final List<String>[] ids = new List[1];
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ids[0] = categoryIds();
                // Three categories once the racing game adds 103; 101 stays first with two games
                // against one each, and the count rises to 4.
                return ids[0].size() == 3 && ids[0].get(0).equals("101") && ids[0].contains("103") && installedGames() == 4;
            }
        });
    }

    @Test
    public void homeShowsChartAndCategoryCards() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        // homeCards waits until the card list has loaded.
        final ListView cards = homeCards(home);
        List<String> charts = new ArrayList<>();
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            Object item = cards.getAdapter().getItem(i);
            if (item instanceof ChartItem) charts.add(((ChartItem) item).getTitle());
            // Category cards whose app is missing are left out.
            if (item instanceof CategoryItem && !((CategoryItem) item).isAppMissing()) categories.add(((CategoryItem) item).getTitle());
        }
        assertEquals("[Top Free Apps, Top Free Games]", charts.toString());
        assertEquals("[Action, Puzzle]", categories.toString());
    }

    @Test
    public void categoriesTabListsTheCategories() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        // Page 1 of the main pager is the categories tab; idle lets it build its list.
        pager.setCurrentItem(1);
        idle();
        ListView list = (ListView) home.findViewById(R.id.categories_catsLV);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is an ArrayItem holding several categories side by side, so names are
            // gathered from every row's items.
            for (Object category : ((ArrayItem<?>) list.getAdapter().getItem(i)).getItems()) {
                names.add(((com.ironsource.hoolappapis.objects.Category) category).getCategoryName());
            }
        }
        assertEquals(6, names.size());
        assertTrue(names.contains("Action") && names.contains("Photography"));
    }

    @Test
    public void aCategoryShowsFreeAndPaidGridsPagingOnScroll() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        // The first category card with its app present, which the test expects to be Action.
        CategoryItem action = (CategoryItem) firstItem(homeCards(home), CategoryItem.class);
        // Robolectric records started activities rather than launching them, so the intent is read
        // back and the activity built by hand.
        home.startActivity(action.createIntent());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesInfiniteAppsActivity.class.getName(), intent.getComponent().getClassName());
        CategoriesInfiniteAppsActivity grid = Robolectric.buildActivity(CategoriesInfiniteAppsActivity.class, intent).setup().get();
        idle();
        assertEquals("Action", grid.getTitle().toString());

        ViewPager pager = (ViewPager) grid.findViewById(R.id.infinityAppGrid_pager);
        assertEquals("Top Free", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Top Paid", pager.getAdapter().getPageTitle(1).toString());

        // Page 0 of the grid's pager is the free list.
        final LoadMoreListView free = pageList(grid, 0);
        final int firstPage = appsShown(free);
        assertTrue(firstPage > 0);
        // Scrolling to the end asks for the next page; the category has 5 free action games.
        free.onScrollStateChanged(free.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The scroll state goes to touch-scroll before the scroll event, which reports first
        // visible 0, 1 visible and 2 in all.
        free.onScroll(free.getListView(), 0, 1, 2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return appsShown(free) == 5;
            }
        });
        // The paid page shows the category's two paid apps.
        assertEquals(2, appsShown(pageList(grid, 1)));
    }

    @Test
    public void aChartCardOpensTheChartGrid() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        // The adapter makes the chart card's view, and a click on its more layout starts the chart
        // grid.
        View card = cardView(homeCards(home), ChartItem.class);
        card.findViewById(R.id.cardListItem_moreLayout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChartsInfiniteAppsActivity.class.getName(), intent.getComponent().getClassName());

        ChartsInfiniteAppsActivity grid = Robolectric.buildActivity(ChartsInfiniteAppsActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) grid.findViewById(R.id.infinityAppGrid_pager);
        // The chart grid's two pages are the free and paid versions of the chart.
        assertEquals("Top Free Apps", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Top Paid Apps", pager.getAdapter().getPageTitle(1).toString());
        assertTrue(appsShown(pageList(grid, 0)) > 0);
    }

    @Test
    public void searchListsMatchesForThreeLettersAndNothingForFewer() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        HistorySearchView searchView = (HistorySearchView) search.findViewById(R.id.action_search);
        final LoadMoreListView results = (LoadMoreListView) search.findViewById(R.id.searchScreen_resultsLV);
        View empty = search.findViewById(R.id.searchScreen_emptyViewTV);

        // Two letters: the empty view shows and the result list stays hidden.
        searchView.setQuery("pu", true);
        idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        searchView.setQuery("bla", true);
        // Waits for the list and more than one row, since the first row is a section header.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE && results.getListView().getAdapter().getCount() > 1;
            }
        });
        assertEquals(View.GONE, empty.getVisibility());
        // A section header, then the one match.
        ListView list = results.getListView();
        // Skips the list's header views and the section header to reach the first result.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Blaster", ((android.widget.TextView) row.findViewById(R.id.gameListItem_nameTV)).getText().toString());
    }

    @Test
    public void tappingAnInstalledAppLaunchesItAndAnotherOpensItsStorePage() throws Exception {
        DiscoveryMainActivity home = launchDiscovery();
        AppItemView installed = null;
        AppItemView other = null;
        String otherPkg = null;
        ListView cards = homeCards(home);
        List<AppItemView> views = appViews(cardView(cards, ChartItem.class));
        views.addAll(appViews(cardView(cards, CategoryItem.class)));
        for (AppItemView view : views) {
            // Each app view's reporting tag holds its AppDetails, whose getTitle gives the package
            // name.
            String pkg = ((com.ironsource.hoolappapis.objects.AppDetails) view.getTag(R.string.reporting_custom_tag)).getTitle();
            if (pkg.equals(BLASTER)) installed = view;
            else if (!pkg.startsWith("com.example.action.") && !pkg.startsWith("com.example.puzzle.")) {
                other = view;
                otherPkg = pkg;
            }
        }
        assertNotNull(installed);
        installed.performClick();
        Intent launch = shadowOf(home).getNextStartedActivity();
        // The launcher entry lets the installed game be started directly.
        assertEquals(BLASTER, launch.getComponent().getPackageName());

        other.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // Other apps open in the installed store app with a market details URI for their package.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertTrue(store.getData().toString().equals("market://details?id=" + otherPkg));
    }

    /** An offer's tracker that redirects to a relative path with a full URL in its query. */
    @Test
    public void anOfferResolvesThroughARelativeRedirectToItsStorePage() throws Exception {
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Only /click gets the relative redirect; every other path, /go included,
                // redirects to the market URI.
                boolean click = ex.getRequestURI().getPath().equals("/click");
                ex.getResponseHeaders().set("Location", click
                        ? "/go?to=https://example.com/landing" : "market://details?id=" + BLASTER);
                // A 302 with length -1 sends the headers and no body.
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });
        tracker.start();
        final List<String> resolved = new ArrayList<>();
        try {
            // The resolver must follow /click to the relative /go path on the tracker's own host,
            // then to the market link, and report that last URL rather than the landing page in
            // the query.
            new OfferResolver(app).resolve(BLASTER, "http://127.0.0.1:" + tracker.getAddress().getPort() + "/click",
                    new OfferResolver.Callback() {
                        public void onStart() { }
                        public void onResolved(String appPackageName, String url) { resolved.add(url); }
                        public void onFailed(String appPackageName, String clickUrl) { resolved.add("failed"); }
                        public void onComplete() { }
                    });
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !resolved.isEmpty();
                }
            });
        } finally {
            // Stopped in finally so a timeout does not leave the port bound.
            tracker.stop(0);
        }
        assertEquals("market://details?id=" + BLASTER, resolved.get(0));
    }

    /** The loading window is already gone when the offer resolves; its pulse stops all the same. */
    @Test
    public void anOfferWhoseLoadingWindowIsGoneStillStopsItsPulse() throws Exception {
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().set("Location", "market://details?id=" + BLASTER);
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });
        tracker.start();
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // openOffer shows a loading dialog; its window is removed at once, before the redirect
            // resolves.
            MonetizableAppsFeed.getInstance().openOffer(screen, BLASTER, "http://127.0.0.1:" + tracker.getAddress().getPort() + "/click");
            screen.getWindowManager().removeViewImmediate(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // The store activity starting marks the resolution as done.
                    return shadowOf(screen).getNextStartedActivity() != null;
                }
            });
        } finally {
            tracker.stop(0);
        }
        // Runs five seconds of posted work; once the pulse has stopped nothing stays queued, so
        // the next task time reads as zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---------------------------------------------------------------------------------------

    private void awaitUserGames() throws Exception {
        // Two category ids show the scan of installed packages has been stored.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return categoryIds().size() == 2;
            }
        });
    }

    private DiscoveryMainActivity launchDiscovery() throws Exception {
        awaitUserGames();
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK on the intent.
        MobileCore.launchDiscovery(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DiscoveryMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DiscoveryMainActivity home = Robolectric.buildActivity(DiscoveryMainActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private ListView homeCards(DiscoveryMainActivity home) throws Exception {
        final LoadMoreListView cards = (LoadMoreListView) home.findViewById(R.id.home_cardsLV);
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = cards.getListView();
                // Ready when the adapter is set, a category card with its app is present and the
                // first chart card has its app.
                return list.getAdapter() != null && indexOf(list, CategoryItem.class) >= 0
                        && !((ChartItem) firstItem(list, ChartItem.class)).isAppMissing();
            }
        });
        return cards.getListView();
    }

    private static int indexOf(ListView list, Class<?> type) {
        Adapter adapter = list.getAdapter();
        // Walks data rows only, the adapter count less headers and footers, and returns an index
        // counted from the first data row; category items with a missing app are passed over, and
        // -1 means none.
        for (int i = 0; i < adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i + list.getHeaderViewsCount());
            if (type.isInstance(item) && !(item instanceof CategoryItem && ((CategoryItem) item).isAppMissing())) return i;
        }
        return -1;
    }

    /** The card of the first item of the type, as the list's adapter makes it. */
    private static View cardView(ListView list, Class<?> type) {
        // Adds the header count back to turn indexOf's data index into an adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + indexOf(list, type), null, list);
    }

    private static Object firstItem(ListView list, Class<?> type) {
        int i = indexOf(list, type);
        // null when no item of the type is present.
        return i < 0 ? null : list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    private static List<AppItemView> appViews(View root) {
        List<AppItemView> found = new ArrayList<>();
        // A tagged AppItemView is collected and not searched further; any other group is walked
        // depth first.
        if (root instanceof AppItemView) {
            if (root.getTag(R.string.reporting_custom_tag) != null) found.add((AppItemView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(appViews(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    private LoadMoreListView pageList(Activity activity, int page) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.infinityAppGrid_pager);
        // The pager adapter's getItem gives the fragment whose view holds the page's list.
        Fragment fragment = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        final LoadMoreListView list = (LoadMoreListView) fragment.getView().findViewById(R.id.infinite_appLV);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the page shows at least one app.
                return appsShown(list) > 0;
            }
        });
        return list;
    }

    /** Apps bound in the grid's rows (placeholder rows hold none). */
    private static int appsShown(LoadMoreListView list) {
        Adapter adapter = list.getListView().getAdapter();
        int apps = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows whose items are null hold no apps and add nothing.
            if (item instanceof ArrayItem && ((ArrayItem<?>) item).getItems() != null) {
                apps += ((ArrayItem<?>) item).getItems().length;
            }
        }
        return apps;
    }

    private List<String> categoryIds() throws Exception {
        final List<List<String>> result = new ArrayList<>();
        // The DAO answers through a callback; up to 200 idle rounds let it deliver, and get(0)
        // throws if nothing arrived.
        UserGamesManager.getInstance().getDao().loadCategoryIds(null, new RecordStore.ListCallback<String>() {
            public void deliver(ArrayList<String> list) {
                result.add(list);
            }
        });
        for (int i = 0; i < 200 && result.isEmpty(); i++) idle();
        return result.get(0);
    }

    /** Installed games in the store, each counted once. */
    private int installedGames() throws Exception {
        final List<Integer> result = new ArrayList<>();
        // Same callback-and-idle pattern as categoryIds.
        UserGamesManager.getInstance().getDao().countByStatus(0, true, new com.ironsource.mobilcore.discovery.listeners.Callback<Integer>() {
            public void onResult(Integer count) {
                result.add(count);
            }
        });
        for (int i = 0; i < 200 && result.isEmpty(); i++) idle();
        return result.get(0);
    }

    private void installPackage(String pkg, boolean launchable) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        // Every package gets a main activity, but only launchable ones get a MAIN/LAUNCHER filter,
        // so only they resolve as launchable.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        if (launchable) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background threads time to post their results, which the second idle
        // then runs.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of at least 10 ms each allow about five seconds or more before timing out.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }
}
