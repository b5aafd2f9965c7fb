/*
 * Shows one wallpaper, identified by wallpaperId, and reflects its download state on the
 * set-wallpaper button. The id can come from a deep-link "wallpaper_id" parameter in onCreate.
 * onResume queries the wallpaper provider once and then registers a content observer that repeats
 * the same update on each change; onPause unregisters it. The dislike menu action logs an
 * analytics event, sends the API client's dislike request and closes the screen.
 */
package net.obrarix.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.wallpaper.WallpaperColumns;
import net.obrarix.provider.wallpaper.WallpaperCursor;
import net.obrarix.provider.wallpaper.WallpaperSelection;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class WallpaperActivity extends AbsPageActivity {

    ImageView wallpaperView;

    Button setWallpaperButton;

    ProgressBar progressBar;

    HorizontalScrollView scrollView;

    View moreButton;

    /**
     * Starts at 0, and the deep link in onCreate may set it. The provider queries and the dislike
     * request both use it.
     */
    long wallpaperId;

    String category;

    // Keeps the download state of the button in sync with the wallpaper provider
    ContentObserver wallpaperObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Called for any change under the wallpaper URI. It re-queries only this wallpaper's
            // row.
            WallpaperCursor cursor = new WallpaperSelection().whereWallpaperId(wallpaperId).query(getContentResolver());
            // moveToNext on a fresh cursor moves to the first row. With no row the button is left
            // as it was. A downloading row shows the progress bar, white text and the loading
            // label; otherwise the bar is hidden and the button shows an orange set-wallpaper
            // label.
            if (cursor.moveToNext()) {
                progressBar.setVisibility(cursor.isDownloading() ? View.VISIBLE : View.GONE);
                setWallpaperButton.setTextColor(getResources().getColor(cursor.isDownloading() ? R.color.white : R.color.orange));
                setWallpaperButton.setText(cursor.isDownloading() ? R.string.labels_loading : R.string.set_wallpaper);
            }
            // Closed in every case, whether or not a row was found.
            cursor.close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinker.getInstance();
        Map<String, String> linkParams = DeepLinker.getLinkParams(this);
        // Any link is cleared once read, even if the id then fails to parse.
        if (linkParams != null) {
            DeepLinker.getInstance();
            DeepLinker.clearLink(this);
            try {
                // A missing or non-numeric id makes parseLong throw. The error is logged and
                // wallpaperId keeps its previous value.
                wallpaperId = Long.parseLong(linkParams.get("wallpaper_id"));
            } catch (Throwable th) {
                Crashlytics.logException(th);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same refresh the observer performs, done now so the button is correct before any change
        // arrives.
        WallpaperCursor cursor = new WallpaperSelection().whereWallpaperId(wallpaperId).query(getContentResolver());
        if (cursor.moveToNext()) {
            progressBar.setVisibility(cursor.isDownloading() ? View.VISIBLE : View.GONE);
            setWallpaperButton.setTextColor(getResources().getColor(cursor.isDownloading() ? R.color.white : R.color.orange));
            setWallpaperButton.setText(cursor.isDownloading() ? R.string.labels_loading : R.string.set_wallpaper);
        }
        cursor.close();
        // With notifyForDescendants set to false, only changes reported for this exact URI trigger
        // the observer. It is registered here and unregistered in onPause, so it only runs while
        // the screen is resumed.
        getContentResolver().registerContentObserver(WallpaperColumns.CONTENT_URI, false, wallpaperObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(wallpaperObserver);
    }

    @Override
    public final String getScreenName() {
        // Example: a "category" extra of "nature" gives "wallpaper_nature". A missing key gives
        // "wallpaper_null" through string concatenation.
        return "wallpaper_" + getIntent().getStringExtra("category");
    }

    void dislikeWallpaper() {
        try {
            // A ClientException is only logged. handleMenuItemClick closes the screen either way.
            app.getApiClient().dislikeWallpaper(wallpaperId);
        } catch (ClientException ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return null;
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        return null;
    }

    @Override
    protected final String getTrackingName() {
        return null;
    }

    final void setupToolbar() {
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
    }

    // Dislike reports the wallpaper and closes the screen
    static boolean handleMenuItemClick(WallpaperActivity activity, MenuItem item) {
        // Returns false for any other item so the caller can keep handling it. Example event label
        // for id 42: "dislike: 42".
        if (item.getItemId() == R.id.item_dislike) {
            AnalyticsTracker.sendEvent("ui_action", "button_press", "dislike: " + activity.wallpaperId);
            activity.dislikeWallpaper();
            activity.finish();
            return true;
        }
        return false;
    }
}
