/*
 * Robolectric tests that walk the wallpaper screens against a ContentServer on loopback:
 * collection list, a collection's grid, a wallpaper's page, setting it and disliking it. Each test
 * starts the server, stores its address as the app's debug server, restarts the app so its clients
 * use it, and registers an account. Screens are built by hand from the intents they start, and
 * waitFor pumps the main looper until the provider, the adapters or the server reach the expected
 * state. SystemWallpaper replaces WallpaperManager so the set bitmap can be read back.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.parse.ParseTestSupport;

import org.apache.commons.io.IOUtils;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.service.WallpaperDownloadService_;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.wallpaper.WallpaperColumns;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import content.ContentServer;

/**
 * Wallpapers as the main page opens them: collections, a collection's wallpapers, a wallpaper's
 * page, setting it and disliking it, against the replacement content server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpapersTest.SystemWallpaper.class)
public class WallpapersTest {

    /**
     * The system's wallpaper service as this test sees it: it keeps the bitmap set and asks for a
     * phone-sized wallpaper, as a launcher does. (Robolectric's own WallpaperManager shadow needs
     * an SDK 36 class and does not load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Static and shared across tests, so setUp clears it.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int getDesiredMinimumWidth() {
            // The desired size is 360 by 640; the setting test expects the set bitmap at exactly
            // these sizes.
            return 360;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 640;
        }

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Only keeps the bitmap; the crop hint, backup flag and which are ignored, and any
            // non-zero result is returned.
            wallpaper = bitmap;
            return 1;
        }
    }

    private ContentServer server;
    private AudikoApp app;
    private String base;

    @Before
    public void setUp() throws Exception {
        SystemWallpaper.wallpaper = null;
        server = new ContentServer();
        // The server's start result is appended as the port of the base address all the test's
        // URLs use.
        base = "http://127.0.0.1:" + server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        new AppPreferences(app).getDebugServer().put(base);
        // the app points Parse at that server when it starts: start it again now that it is set
        ParseTestSupport.destroy();
        app.onCreate();
        // Registers an account on the fresh server before any screen loads.
        app.getClient().register("walls@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next setUp starts a new one.
        server.stop();
    }

    private int wallpapersIn(long collectionId) {
        // Counts the provider's wallpaper rows for one collection; the cursor is closed even if
        // counting throws.
        Cursor cursor = app.getContentResolver().query(WallpaperColumns.CONTENT_URI, null,
                "collection_id=?", new String[]{String.valueOf(collectionId)}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // the screens' timers (Picasso batches its results) run on the test clock: let it move
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The rows the screen's grid shows, laid out on a phone-sized screen. */
    private static List<View> rows(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.scrollable);
        // An exact 720 by 4000 size so the grid lays out enough children for every row the tests
        // expect.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        // Only the page's own rows are taken, so a trailing banner row is never returned.
        for (int i = 0; i < shownRows(activity); i++) {
            rows.add(grid.getChildAt(i));
        }
        return rows;
    }

    private static int shownRows(Activity activity) {
        // the page's own rows: with ads on, the list adds a banner row after them
        RecyclerView.Adapter adapter = ((AbsPageActivity) activity).getAdapter();
        // No adapter yet counts as no rows, so waitFor can poll before the first load.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String title(View row) {
        return String.valueOf(((TextView) row.findViewById(R.id.title)).getText());
    }

    /** Opens the collections as the main page's drawer does. */
    private Activity openCollections() throws Exception {
        Intent intent = WallpaperCollectionsActivity_.createIntent(app).get();
        Activity collections = Robolectric.buildActivity(WallpaperCollectionsActivity_.class, intent).setup().get();
        // Waits until all three of the server's collections are listed.
        waitFor(() -> shownRows(collections) == 3);
        return collections;
    }

    /** Taps a row and starts the screen it asks for. */
    private static <T extends Activity> T tap(Activity from, View row, Class<T> screen) throws Exception {
        row.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected screen before it is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private Activity openNatureCollection() throws Exception {
        Activity collections = openCollections();
        View nature = null;
        for (View row : rows(collections)) {
            // Keeps the last row titled Nature.
            if (title(row).equals("Nature")) nature = row;
        }
        Activity list = tap(collections, nature, WallpaperListActivity_.class);
        // Nature holds four wallpapers on the server.
        waitFor(() -> shownRows(list) == 4);
        return list;
    }

    private WallpaperActivity_ openFirstWallpaper(Activity list) throws Exception {
        WallpaperActivity_ page = tap(list, rows(list).get(0), WallpaperActivity_.class);
        // The preview drawable appears only once the picture has loaded, so this waits for it.
        waitFor(() -> ((ImageView) page.findViewById(R.id.preview)).getDrawable() != null);
        return page;
    }

    @Test
    public void collectionsShowTheServerCollections() throws Exception {
        Activity collections = openCollections();

        List<String> titles = new ArrayList<>();
        for (View row : rows(collections)) {
            titles.add(title(row));
        }
        // Titles in the order the server lists them.
        assertEquals("[Nature, Cities, Abstract]", titles.toString());
    }

    @Test
    public void aCollectionStoredWithAnEmptyNameStillLists() throws Exception {
        Activity collections = openCollections();
        ContentValues unnamed = new ContentValues();
        unnamed.put("name", "");
        // Blanks the name of collection 22, listed second as Cities.
        app.getContentResolver().update(WallpaperCollectionColumns.CONTENT_URI, unnamed,
                "collection_id=?", new String[]{"22"});
        waitFor(() -> {
            Cursor shown = ((AbsPageActivity) collections).getAdapter().getCursor();
            // Waits until the screen's cursor holds the blank name at position 1, so the rows
            // below are from after the update.
            return shown.moveToPosition(1) && "".equals(shown.getString(shown.getColumnIndexOrThrow("name")));
        });

        List<String> titles = new ArrayList<>();
        for (View row : rows(collections)) {
            titles.add(title(row));
        }
        // The blank name still gives a row, with an empty title.
        assertEquals("[Nature, , Abstract]", titles.toString());
    }

    @Test
    public void collectionShowsItsWallpapers() throws Exception {
        Activity list = openNatureCollection();

        assertEquals("Nature", String.valueOf(((Toolbar) list.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(4, rows(list).size());
        // The grid's four rows match the provider's four rows for collection 21, which Nature is.
        assertEquals(4, wallpapersIn(21));
    }

    @Test
    public void deepLinkedCollectionShowsItsWallpapersAndFetchesItsTitle() throws Exception {
        // The link carries only the collection id; the title has to be fetched.
        DeepLinker.getInstance().startDeepLinkWithLink(app, "obrarix://wallpapers?collection_id=22",
                new Intent(app, WallpaperListActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The deep link started the screen from the application, so its intent is taken from the
        // app's shadow.
        Activity list = Robolectric.buildActivity(WallpaperListActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Both the four rows and the fetched title Cities must appear.
        waitFor(() -> shownRows(list) == 4
                && "Cities".equals(String.valueOf(((Toolbar) list.findViewById(R.id.toolbar)).getTitle())));
        assertEquals(4, wallpapersIn(22));
    }

    @Test
    public void wallpaperPageShowsThePicture() throws Exception {
        WallpaperActivity_ page = openFirstWallpaper(openNatureCollection());

        // The first wallpaper in Nature has id 301.
        assertEquals(301, page.wallpaperId);
        assertEquals(app.getString(R.string.set_wallpaper),
                String.valueOf(((TextView) page.findViewById(R.id.set_wallpaper)).getText()));
    }

    @Test
    public void settingAWallpaperMakesItTheSystemWallpaperAndTellsTheServer() throws Exception {
        WallpaperActivity_ page = openFirstWallpaper(openNatureCollection());

        page.findViewById(R.id.set_wallpaper).performClick();
        // The tap starts the download service with an intent instead of setting the wallpaper
        // inline; Robolectric does not run started services, so the test runs the command itself.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SET_WALLPAPER", command.getStringExtra("action"));
        Robolectric.buildService(WallpaperDownloadService_.class, command).create().startCommand(0, 1);

        // The server records that 301 was set once the service is done.
        waitFor(() -> server.wallpapersSet().contains(301L));
        Bitmap set = SystemWallpaper.wallpaper;
        assertNotNull(set);
        // The bitmap is scaled to the 360 by 640 SystemWallpaper asks for.
        assertEquals(360, set.getWidth());
        assertEquals(640, set.getHeight());
        // the wallpaper is drawn from the server's picture, downloaded in the quality asked for
        File downloaded = new File(app.getExternalFilesDir(null), "301.jpg");
        // The shadow bitmap's description names the file it was decoded from, which shows it came
        // from the downloaded picture.
        assertTrue(shadowOf(set).getDescription().contains(downloaded.getPath()));
        // The file must match the server's picture for the quality the command asked for, byte for
        // byte.
        try (InputStream served = new URL(base + "/files/img/wallpaper-301-" + command.getStringExtra("quality") + ".png").openStream()) {
            assertArrayEquals(IOUtils.toByteArray(served), Files.readAllBytes(downloaded.toPath()));
        }
    }

    /**
     * True while the provider row for this wallpaper id is marked as downloading; the row is
     * expected to exist.
     */
    private boolean downloading(long wallpaperId) {
        try (Cursor cursor = app.getContentResolver().query(WallpaperColumns.CONTENT_URI, null,
                "wallpaper_id=?", new String[]{String.valueOf(wallpaperId)}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("downloading")) != 0;
        }
    }

    /** A download without setting ends its loading mark; a server's error answer is not kept as the picture. */
    @Test
    public void downloadingAWallpaperEndsItsLoadingMarkAndKeepsNoErrorAnswer() throws Exception {
        // Loads Nature's first page into the provider without opening a screen, so row 301 exists.
        app.getClient().loadPage(21, 0, true);
        File picture = new File(app.getExternalFilesDir(null), "301.jpg");
        long id;
        try (Cursor cursor = app.getContentResolver().query(WallpaperColumns.CONTENT_URI, null,
                "wallpaper_id=301", null, null)) {
            cursor.moveToFirst();
            // The service is given the provider's row id, not the wallpaper id 301.
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        Intent download = WallpaperDownloadService_.builder(app).extra("wallpaper_id", id)
                .extra("action", "ACTION_DOWNLOAD_WALLPAPER").get();

        Robolectric.buildService(WallpaperDownloadService_.class, download).create().startCommand(0, 1);
        // A good download leaves the file and clears the mark.
        waitFor(() -> picture.exists() && !downloading(301));

        // The file is deleted, so any new file must come from the failing download.
        picture.delete();
        ContentValues failing = new ContentValues();
        // All three quality columns point at the failing address, so the download fails whichever
        // quality the service picks.
        for (String column : new String[]{"image_hd", "image_fhd", "image_qhd"}) {
            failing.put(column, base + "/files/uploads/none"); // the server fails on this one
        }
        app.getContentResolver().update(WallpaperColumns.CONTENT_URI, failing, "wallpaper_id=301", null);
        Robolectric.buildService(WallpaperDownloadService_.class, download).create().startCommand(0, 1);
        // The failure ends with one network message and a cleared mark, and no file is written.
        waitFor(() -> ShadowToast.shownToastCount() == 1 && !downloading(301));
        assertEquals(app.getString(R.string.errors_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists());
    }

    @Test
    public void dislikingAWallpaperDropsItHereAndOnTheServer() throws Exception {
        Activity list = openNatureCollection();
        WallpaperActivity_ page = openFirstWallpaper(list);

        page.findViewById(R.id.more).performClick();
        // The more button opens a popup window, and the first item of its list dislikes the
        // wallpaper.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        items.performItemClick(null, 0, 0);

        // The page closes, the grid drops to three rows, and a fresh load from the server returns
        // three.
        assertTrue(page.isFinishing());
        waitFor(() -> shownRows(list) == 3);
        assertEquals(3, app.getClient().loadPage(21, 0, true));
    }

    /**
     * Depth-first search of a view tree; gives the first ListView met, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
