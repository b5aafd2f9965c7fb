/*
 * Runs the main screen: a drawer of navigation items, a recycler of top ringtones paged from the
 * API, and a ListingHeader showing the user's own ringtones. Two provider loaders feed these:
 * 543885 sends "user" ringtones to the header and 783324 sends "top" ringtones to the adapter.
 * Both loaders start in applyUserType and end in onDestroy. Content observers registered in
 * onResume and removed in onPause restart the user loader when ringtones change and refresh the
 * drawer's new-collections badge when collections change. Drawer clicks dispatch on each item's
 * id, and auth and billing results come back through onActivityResult.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AudikoArrowDrawable;
import android.support.v7.app.AudikoDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrario.sdk.ElrarioSDK;
import com.ironsource.mobilcore.MobileCore;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.NavigationItems;
import net.obrarix.client.ClientException;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.helper.PaymentHelper;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.provider.collection.CollectionsContract;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.ui.dialogs.QuitDialogFragment;
import net.obrarix.view.grid.NavigationItem;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;
import net.obrarix.view.listing.RingtonesHeader;

public class MainPageActivity extends AbsPageActivity implements AdapterView.OnItemClickListener, RingtonesHeader.RingtonesListener {

    View rootView;

    ListView navigationList;

    FrameLayout listContainer;

    DrawerLayout drawerLayout;

    ExpPreferences configPrefs;

    AuthPreferences authPrefs;

    long timestamp;

    /**
     * Mutable at runtime, since setupNavigation and applyUserType add entries, and
     * refreshNavigation always treats index 2 as the collections entry, so an insert before index
     * 2 would move that badge onto another item.
     */
    NavigationItems navigationItems = new NavigationItems();
    /**
     * Bound to the user ringtone cursor on every load and released in onDestroy.
     */
    RingtonesHeader cursorAdapter;
    AudikoArrowDrawable arrowDrawable;
    PaymentHelper billingClient;

    /**
     * Fires only for the exact ringtone URI, because it is registered with notifyForDescendants
     * false; it restarts the loader, so a fresh query runs.
     */
    private ContentObserver ringtonesObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange) {
            getSupportLoaderManager().restartLoader(543885, null, ringtonesLoaderCallbacks);
        }
    };

    /**
     * Watches the collections URI only to update the new-collections badge, not to reload any
     * list.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange) {
            refreshNavigation();
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> ringtonesLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only rows whose type is "user", oldest update_at first.
            RingtoneSelection selection = new RingtoneSelection().whereType("user");
            CursorLoader loader = new CursorLoader(MainPageActivity.this,
                    RingtoneColumns.CONTENT_URI,
                    null,
                    selection.getSelection(),
                    selection.getSelectionArgs(),
                    "update_at ASC");
            return loader;
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The count is stored only for a non-null cursor, but the header is bound even when
            // data is null.
            if (null != data) {
                userTypeTracker.getUserRingtonesCount().put(data.getCount());
            }
            cursorAdapter.bind(listContainer, new RingtoneCursor(data), MainPageActivity.this);
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    final void setupDrawer() {

        // arrowDrawable must exist before refreshNavigation below, which sets its badge.
        arrowDrawable = new AudikoArrowDrawable(this, toolbar.getContext());
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle drawerToggle = new AudikoDrawerToggle(this, toolbar, drawerLayout, arrowDrawable, R.string.open, R.string.close);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState matches the toggle's arrow to whether the drawer is open right now.
        drawerToggle.syncState();

        // Runs before setupNavigation sets the adapter, so its null-adapter check skips the notify
        // on this first call.
        refreshNavigation();

        navigationList.setOnItemClickListener(this);
        setupNavigation();
    }

    /**
     * Each call rebuilds the adapter from navigationItems and opens the drawer, so applyUserType
     * adding a remove-ads entry also reopens the drawer.
     */
    private void setupNavigation() {
        Boolean isSoundEnabled = productRepository.getSoundRecognitionItem().get();

        if (isSoundEnabled) {
            PackageManager pm = getPackageManager();
            // The recognize item needs both microphone and location features; it is inserted at
            // size() - 2, ahead of the last two entries, so with 8 items it lands at index 6.
            if(pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                boolean found = false;
                for (NavigationItem navigationItem : navigationItems) {
                    if (navigationItem.getColumns() == R.drawable.ic_hearing_black_24dp) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    navigationItems.add(navigationItems.size() - 2, new NavigationItem(R.drawable.ic_hearing_black_24dp, R.string.recognize_song, 5));
                }
            }
        }

        navigationList.setAdapter(new ArrayAdapter<NavigationItem>(this, R.layout.item_navigation, navigationItems) {
            @Override
            public final long getItemId(int position) {
                return getItem(position).getSpacing();
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;

                // The item layout's root is cast to a TextView below, so that layout must keep a
                // TextView as its root.
                if (convertView == null) {
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, null);
                }

                TextView textView = (TextView) itemView;
                NavigationItem item = getItem(position);
                textView.setText(item.getRows());

                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(item.getColumns()));
                DrawableCompat.setTintList(drawable, getResources().getColorStateList(R.color.navigation_view_icon_tint));
                // A selected item gets a red badge icon at the end; its start icon is then the
                // plain getColumns() drawable, not the tinted wrapper used in the other branch.
                if (item.isSelected()) {
                    Drawable newDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_new_releases_black_24dp));
                    DrawableCompat.setTint(newDrawable, Color.RED);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, getResources().getDrawable(item.getColumns()), null, newDrawable, null);
                } else {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
                }
                return itemView;
            }
        });
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public final String getScreenName() {
        return "Main screen";
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this);
    }

    @Override
    protected final String getTrackingName() {
        return "native_main";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that DeepLinker reads the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        DeepLinker.getInstance();
        DeepLinker.navigateToNextActivity(this);
    }

    @Override
    protected void onPause() {
        // Observers stay off while paused and are registered again in onResume, which also calls
        // refreshNavigation to pick up changes made while paused.
        getContentResolver().unregisterContentObserver(ringtonesObserver);
        getContentResolver().unregisterContentObserver(settingsObserver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getContentResolver().registerContentObserver(RingtoneColumns.CONTENT_URI, false, ringtonesObserver);
        getContentResolver().registerContentObserver(CollectionsContract.CONTENT_URI, false, settingsObserver);
        refreshNavigation();
        // The Elrario SDK is set up on every resume, but only when sound recognition is enabled in
        // the app preferences.
        Boolean isSoundEnabled = productRepository.getSoundRecognitionItem().get();

        if (isSoundEnabled) {
            ElrarioSDK.getInstance().setup(getApplication(), null);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> topLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Same query as the user loader, but for "top" rows.
            RingtoneSelection selection = new RingtoneSelection().whereType("top");
            CursorLoader loader = new CursorLoader(MainPageActivity.this,
                    RingtoneColumns.CONTENT_URI,
                    null,
                    selection.getSelection(),
                    selection.getSelectionArgs(),
                    "update_at ASC");
            return loader;
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter may not exist yet, in which case the swap is skipped; content views are
            // toggled only when rows arrived, so an empty result is left to showEmptyState in
            // fetchPage.
            if (getAdapter() != null) {
                getAdapter().swapCursor(data);
            }

            if (data != null && data.getCount() > 0) {
                toggleContentViews(false);
            }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestLocalLibraryUpdate();
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.DISCOVERY);
        billingClient.startBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(billingClient!=null)
        billingClient.disposeBilling();
        // Both ids match the loaders started in applyUserType.
        destroyLoader(543885);
        destroyLoader(783324);
        cursorAdapter.release();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it shows the quit dialog instead.
        new QuitDialogFragment().show(getSupportFragmentManager(), "QuitDialog");
    }

    @Override
    protected final void applyUserType(ProductCursor productCursor, boolean googleAccount) {
        super.applyUserType(productCursor, googleAccount);
        // Only a first product row whose sku starts with "remove_ads" adds the remove-ads entry
        // with id 4; the loop looks for that entry's icon, so repeated calls add it only once.
        if (productCursor != null && productCursor.moveToFirst() && productCursor.getStringOrNull("sku") != null && productCursor.getStringOrNull("sku").startsWith("remove_ads")) {
            boolean found = false;
            for (NavigationItem navigationItem : navigationItems) {
                if (navigationItem.getColumns() == R.drawable.ic_mood_black_24dp) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                navigationItems.add(new NavigationItem(R.drawable.ic_mood_black_24dp, R.string.remove_ads_button_caption, 4));
                setupNavigation();
            }
        }
        initLoader(543885, ringtonesLoaderCallbacks);
        initLoader(783324, topLoaderCallbacks);
        // restartLoader on 543885 forces a fresh user ringtone query each time the user type is
        // applied; 783324 is not restarted.
        getSupportLoaderManager().restartLoader(543885, null, ringtonesLoaderCallbacks);
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected final int fetchPage(final int offset) throws ClientException {
                // Depth is (offset + 20) / 20 in integer math: offset 0 gives 1 and offset 40
                // gives 3.
                AnalyticsTracker.sendEvent("scroll", "depth", "Main screen", Long.valueOf((offset + 20) / 20));
                // The second argument is true only for the first page; only an empty first page
                // shows the empty state, while an empty later page still calls showContent(false).
                int loaded = app.getApiClient().loadTopRingtones(offset, offset == 0);
                if (loaded == 0 && offset == 0) {
                    showEmptyState();
                } else {
                    showContent(false);
                }
                return loaded;
            }

            @Override
            protected final void onLoadError(final ClientException e) {
                // A load error gets the same toggleContentViews(false) call used when rows arrive,
                // with no message shown.
                toggleContentViews(false);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch ((int) id) {
            case 0:
                openLocalArtists();
                drawerLayout.closeDrawers();
                break;
            case 1:
                drawerLayout.closeDrawers();
                // With a non-empty anonymous id the user authenticates first under request code 1,
                // and onActivityResult then opens my ringtones.
                if (!TextUtils.isEmpty(authPrefs.getAnonymousId().get())) {
                    AuthActivity_.intent(this).startForResult(1);
                } else {
                    MyRingtonesActivity_.builder(this).startForResult(-1);
                }
                break;
            case 2:
                CollectionsActivity_.intent(this).startForResult(-1);
                drawerLayout.closeDrawers();
                break;
            case 3:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "Drawer_Games");
                MobileCore.launchDiscovery(this);
                drawerLayout.closeDrawers();
                break;
            case 4:
                PaymentActivity.start(this, "drawer_remove_ads");
                break;
            case 5:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "Drawer_Recognize_song");
                SoundDetectActivity_.intentBuilder(MainPageActivity.this).startForResult(-1);
                break;
            case 6:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "drawer_wallpapers");
                WallpaperCollectionsActivity_.createIntent(MainPageActivity.this).startForResult(-1);
                break;
            case 7:
                // The tutorial preference is set true the first time the tutorials list is opened
                // from the drawer.
                Boolean tutorial = productRepository.getRecognizeTutorial().get();
                if (!tutorial) {
                    productRepository.getRecognizeTutorial().put(true);
                }
                AnalyticsTracker.sendEvent("ui_action", "button_press", "drawer_tutorials");
                TutorialListActivity_.intentBuilder(MainPageActivity.this).startForResult(-1);
                break;
            case 8:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "drawer_notifications");
                NotificationRingtonesActivity_.builder(MainPageActivity.this).startForResult(-1);
                break;
            case 9:
                AnalyticsTracker.sendEvent("ui_action", "button_press", "drawer_genres");
                GenresActivity_.intentBuilder(MainPageActivity.this).startForResult(-1);
                break;
            default:
                break;
        }
    }

    private void refreshNavigation() {
        // The selected flag of index 2 mirrors the new-collections preference, which also drives
        // the arrow badge; the adapter is notified only after setupNavigation has set it.
        navigationItems.get(2).setSelected(productRepository.getNewCollections().get());
        if (navigationList.getAdapter() != null) {
            ((BaseAdapter) navigationList.getAdapter()).notifyDataSetChanged();
        }
        arrowDrawable.setNew(productRepository.getNewCollections().get());
    }

    @Override
    public final void onMyRingtonesClicked() {
        AnalyticsTracker.sendEvent("ui_action", "button_press", "My_Ringtones_D");
        MyRingtonesActivity_.builder(this).startForResult(-1);
    }

    @Override
    public final void onCreateClicked() {
        openLocalArtists();
    }

    @Override
    public final void onTrackSelected(RingtoneCursor cursor) {
        // Passes the ringtone id and the cursor's "type" column to RingtoneActivity, with null as
        // the last argument.
        RingtoneActivity.launch(MainPageActivity.this, cursor.getRingtoneId(), cursor.getStringOrNull("type"),null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees the result first, and when it reports the result as handled, super is
        // skipped; the request code check below runs either way.
        if (!billingClient.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request 1 is the auth launch from drawer case 1; on success the anonymous id
                    // preference is given "" and my ringtones opens.
                    authPrefs.getAnonymousId().put("");
                    MyRingtonesActivity_.builder(this).startForResult(-1);
                    break;
            }
        }
    }
}
