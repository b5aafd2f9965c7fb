/*
 * Lists the artists in the local library content provider as cards and lets the user sync a Google
 * Music library into that list. A cursor loader fills the adapter once applyUserType runs, and a
 * row click opens that artist's tracks. Sync starts from onConnectNow: it first obtains the
 * GET_ACCOUNTS permission (request code 145), then signs in through musicLibrary. onSyncFinished
 * and onSkip both store the completed flag and refresh the options menu. The fields at the end are
 * assigned by the LocalArtistActivity_ subclass before this onCreate runs.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.auth.GoogleSjAuthHandler;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.provider.localartist.LocalArtistColumns;
import net.obrarix.provider.localartist.LocalArtistCursor;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.view.download.ItemActionHandler;
import net.obrarix.view.listing.CardTitleAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;
import net.obrarix.view.listing.SyncHeader;

public class LocalArtistActivity extends AbsPageActivity implements LoaderManager.LoaderCallbacks,
    SyncHeader.SyncListener
{

    public LocalArtistActivity()
    {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor)data;
        getAdapter().swapCursor(cursor);
        // The empty view appears only when there are no rows and the completed flag is already
        // set. Zero rows before that still take the toggleContentViews(false) branch.
        if(cursor.getCount() == 0 && ((Boolean)productRepository.getGmusicUpdateCompleted().get()).booleanValue())
            showEmptyView();
        else
            toggleContentViews(false);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // musicLibrary is attached with the saved-state bundle before the local library update is
        // requested.
        musicLibrary.attach(this, bundle);
        requestLocalLibraryUpdate();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The sync item is added only after the completed flag is set. onSyncFinished and onSkip
        // call invalidateOptionsMenu so that this runs again after the flag changes.
        if(((Boolean)productRepository.getGmusicUpdateCompleted().get()).booleanValue())
            getMenuInflater().inflate(R.menu.menu_gmusic_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        musicLibrary.onActivityResult(requestCode, resultCode, data);
        headerController.onAuthResult(requestCode, resultCode);
    }

    @Override
    public final String getScreenName()
    {
        return "open_library";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sync proceeds only for request code 145 with every permission granted. A denial, or any
        // other request code, just calls toggleContentViews(false).
        if(requestCode != 145 || !PermissionUtils.allGranted(grantResults))
        {
            toggleContentViews(false);
            return;
        } else
        {
            syncGoogleMusic();
            return;
        }
    }

    @Override
    public final void onConnectNow()
    {
        // When the completed flag is set, the content views are switched with true before sync
        // starts.
        if(((Boolean)productRepository.getGmusicUpdateCompleted().get()).booleanValue())
            toggleContentViews(true);
        // Without GET_ACCOUNTS the permission is requested with code 145, and sync continues in
        // onRequestPermissionsResult.
        if(PermissionUtils.hasPermission(this, "android.permission.GET_ACCOUNTS"))
            syncGoogleMusic();
        else
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.GET_ACCOUNTS"
            }, 145);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // The home (up) item closes the screen, and every other item is left to the superclass.
        if(item.getItemId() != android.R.id.home)
            result = super.onOptionsItemSelected(item);
        else
            finish();
        return result;
    }

    @Override
    protected final void applyUserType(ProductCursor productcursor, boolean flag)
    {
        super.applyUserType(productcursor, flag);
        // The loader starts here rather than in onCreate. onDestroy destroys the same id, 745675,
        // so the two ids must match.
        initLoader(745675, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyLoader(745675);
        musicLibrary.release();
        if(syncHeader != null)
            syncHeader.close();
    }

    @Override
    protected final EndlessScrollLoader createListBinder()
    {
        return null;
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter()
    {
        // Row clicks go to LocalArtistCursorClickListener, created with this activity.
        CardTitleAdapter adapter = new CardTitleAdapter(this);
        adapter.setItemClickListener(LocalArtistCursorClickListener.create(this));
        return adapter;
    }

    @Override
    protected final String getTrackingName()
    {
        return "native_create_ringtone";
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // Loads every row and column of the local artist table, sorted by name ascending. The id
        // and args are ignored.
        return new CursorLoader(this, LocalArtistColumns.CONTENT_URI, null, null, null, "name ASC");
    }

    final void onSyncRequested()
    {
        onConnectNow();
    }

    private void syncGoogleMusic()
    {
        AnalyticsTracker.sendScreen("virtual_Login_attempted_google");
        AnalyticsTracker.sendEvent("GP_Music", "sync_button_press", null);
        // The sign-up result arrives as an "auth_complete" broadcast, which the subclass's
        // receiver handles.
        syncHeader.setLoading(true);
        musicLibrary.signUp();
    }

    final void onSyncFinished()
    {
        toggleContentViews(false);
        // The flag persists, so onLoadFinished and onCreateOptionsMenu treat sync as done from now
        // on.
        productRepository.getGmusicUpdateCompleted().put(Boolean.valueOf(true));
        invalidateOptionsMenu();
    }

    public final void startSync()
    {
        toggleContentViews(true);
        onConnectNow();
    }

    @Override
    public final void onSkip()
    {
        syncHeader.removeSyncCard();
        productRepository.getGmusicUpdateCompleted().put(Boolean.valueOf(true));
        invalidateOptionsMenu();
        // The empty view appears only when there is no adapter or the adapter has no items.
        if(recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
            showEmptyView();
    }

    @Override
    public final void onMoreClicked()
    {
        CCTracksActivity_.intent(this).startForResult(-1);
    }

    @Override
    public final void onTrackSelected(RingtoneCursor track)
    {
        AnalyticsTracker.sendEvent("ui_action", "button_press", "cc_track_header_click");
        headerController.setTrack(track);
    }

    // Opens the track list of the artist at the cursor's current row
    static void openArtistTracks(LocalArtistActivity activity, Cursor cursor)
    {
        LocalArtistCursor artistCursor = new LocalArtistCursor(cursor);
        // getStringOrNull reads the "name" column at the cursor's current row, so a missing value
        // is passed on as null.
        LocalTracksActivity_.builder(activity).withArtist(artistCursor.getStringOrNull("name")).startForResult(-1);
    }

    GoogleSjAuthHandler musicLibrary;
    SyncHeader syncHeader;
    AuthPreferences musicAuthPrefs;
    ViewGroup topHeader;
    ItemActionHandler headerController;
}
