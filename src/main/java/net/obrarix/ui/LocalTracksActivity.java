/*
 * Lists the local tracks of one artist and sends a chosen track to the ringtone editor. The tracks
 * are read from the local track provider through loader 745675, which starts only once
 * applyUserType runs and is destroyed in onDestroy under the same id. loadTrack stores the chosen
 * track in fields that openEditor and downloadTrack read later, so both depend on it having run
 * first. A "gmusic" track whose file is not on disk is first downloaded through fileCache, and the
 * editor opens only after that.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import net.obrarix.R;
import net.obrarix.client.googlemusic.GoogleMusicClient;
import net.obrarix.editor.AudikoEditActivity_;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.localtrack.LocalTrackColumns;
import net.obrarix.provider.localtrack.LocalTrackCursor;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.view.listing.CursorRecyclerAdapter;
import net.obrarix.view.listing.LocalTrackAdapter;

public class LocalTracksActivity extends AbsPageActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Filled from the "artist" intent extra by the subclass and used both as the toolbar title and
     * as the only query argument, so a missing extra leaves both null.
     */
    String artist;

    @Override
    public final String getScreenName() {
        return "open_library";
    }

    /**
     * Expects fab to be bound already, because it hides it; the back icon set here arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(artist);
        setSupportActionBar(toolbar);
        fab.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * The list query waits until the base class has applied the user type; this is the only place
     * the loader starts.
     */
    @Override
    protected final void applyUserType(ProductCursor productCursor, boolean googleAccount) {
        super.applyUserType(productCursor, googleAccount);
        initLoader(745675, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLoader(745675);
    }

    /**
     * No endless paging here: every row comes from the single loader query.
     */
    @Override
    protected final EndlessScrollLoader createListBinder() {
        return null;
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        LocalTrackAdapter adapter = new LocalTrackAdapter(this);
        adapter.setItemClickListener(LocalTracksCursorClickListener.create(this));
        return adapter;
    }

    @Override
    protected final String getTrackingName() {
        return "native_create_ringtone";
    }

    /**
     * Matches the artist exactly through the "artist=?" placeholder and orders by title ascending;
     * id and args are ignored, so every load runs the same query for the current artist.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "artist=?";
        CursorLoader loader = new CursorLoader(LocalTracksActivity.this,
                LocalTrackColumns.CONTENT_URI,
                null,
                selection,
                new String[]{artist},
                "title ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        getAdapter().swapCursor(cursor);
        toggleContentViews(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * The last track picked in loadTrack; openEditor and downloadTrack read these, so they must be
     * set before either runs.
     */
    String trackId;
    String filePath;
    String albumLogo;
    String artistName;
    String title;
    String type;

    GoogleMusicClient fileCache;

    /**
     * The editor opens only when downloadSong returns a file that exists; a null or missing file,
     * like any exception, calls showContent(false). openEditor still passes filePath,
     * not the returned file's path.
     */
    void downloadTrack() {
        try {
            File file = fileCache.downloadSong(trackId);
            if (file != null && file.exists()) {
                openEditor();
            } else {
                showContent(false);
            }
        } catch (Exception e) {
            showContent(false);
        }
    }

    /**
     * Skips the launch if the activity is already finishing, for example when a download ends
     * after the user has left; requestReload runs before the editor starts.
     */
    public void openEditor() {
        if (isFinishing()) {
            return;
        }
        requestReload();
        AudikoEditActivity_.intent(this)
                .setFileName(filePath)
                .setArtwork(albumLogo)
                .setArtist(artistName)
                .setTitle(title)
                .startForResult(-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one loadTrack uses for AuthActivity_; on success the anonymous id
        // preference is given "" and loadTrack(null) replays the stored track.
        if (resultCode == RESULT_OK && requestCode == 4) {
            userStore.getAnonymousId().put("");
            loadTrack(null);
        }
    }

    // A null cursor retries with the track remembered from the last call
    void loadTrack(final Cursor cursor) {
        if (cursor != null) {
            LocalTrackCursor trackCursor = new LocalTrackCursor(cursor);
            trackId = trackCursor.getStringOrNull("track_id");
            filePath = trackCursor.getStringOrNull("file");
            albumLogo = trackCursor.getStringOrNull("album_logo");
            artistName = trackCursor.getStringOrNull("artist");
            title = trackCursor.getStringOrNull("title");
            type = trackCursor.getStringOrNull("type");
        }

        // A null type means no track has been picked yet, so a replay has nothing to open.
        if (type == null) {
            return;
        }

        // A non-empty anonymous id routes the user through AuthActivity_ first, and
        // onActivityResult then calls back here with null.
        if (!TextUtils.isEmpty(userStore.getAnonymousId().get())) {
            AuthActivity_.intent(this).startForResult(4);
        } else {
            switch (type) {
                case "local":
                    AudikoEditActivity_.intent(this)
                            .setFileName(filePath)
                            .setArtwork(albumLogo)
                            .setArtist(artistName)
                            .setTitle(title)
                            .startForResult(-1);
                    break;
                case "gmusic":
                    // A "gmusic" track already on disk opens at once; otherwise the loading views
                    // are shown and downloadTrack fetches it.
                    File file = new File(filePath);
                    if (file.exists()) {
                        AudikoEditActivity_.intent(this)
                                .setFileName(filePath)
                                .setArtwork(albumLogo)
                                .setArtist(artistName)
                                .setTitle(title)
                                .startForResult(-1);
                    } else {
                        toggleContentViews(true);
                        downloadTrack();
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
