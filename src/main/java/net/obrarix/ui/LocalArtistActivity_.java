/*
 * Extends LocalArtistActivity with its wiring. onCreate builds the preference stores and helpers,
 * registers two broadcast receivers and sets the layout, whose view-changed callback binds views,
 * click handlers, the sync header and the toolbar. The receivers continue the sync flow begun in
 * the base class. An "auth_complete" broadcast with a stored Google Music token removes the sync
 * card and starts MediaScanService_ with the library-update action, and the matching "_DONE"
 * broadcast calls onSyncFinished. Payment and view-state methods are re-posted to the main thread,
 * and showPaymentIfNeeded runs on a background executor.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.app.service.MediaScanService_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalArtistActivity_ extends net.obrarix.ui.LocalArtistActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter syncFilter = new IntentFilter();
    /**
     * Handles "auth_complete", the broadcast that follows the sign-up started by syncGoogleMusic.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // When a token is stored, the scan service imports the library. When there is no
            // token, only the loading state is cleared and the sync card stays.
            if(!TextUtils.isEmpty((CharSequence)musicAuthPrefs.getGoogleMusicToken().get()))
            {
                syncHeader.removeSyncCard();
                MediaScanService_.builder(LocalArtistActivity_.this).action("net.audiko3.service.UPDATE_GMUSIC_LIBRARY").start();
            } else
            {
                syncHeader.setLoading(false);
            }
        }

    }
;
    private final IntentFilter libraryUpdatedFilter = new IntentFilter();
    /**
     * Handles the scan service's done broadcast and finishes the sync through onSyncFinished.
     */
    private final BroadcastReceiver libraryUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            onSyncFinished();
        }

    }
;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private Handler handler;

    public LocalArtistActivity_()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public static IntentBuilder intentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is KEYCODE_BACK. Below API level 5 a first back press is routed to
        // onBackPressed by hand before the key reaches the superclass.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // Makes this activity's notifier current for the registration below. The previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Every field is assigned before super.onCreate, because the base onCreate already calls
        // musicLibrary.attach.
        productRepository = new AppPreferences(this);
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        // musicAuthPrefs is a separate AuthPreferences instance from userStore, and the sync
        // receiver reads the Google Music token through it.
        musicAuthPrefs = new AuthPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = net.obrarix.view.ShareHelper_.getInstance_(this);
        purchaseManager = net.obrarix.ads.AppSettings_.getInstance_(this);
        headerController = net.obrarix.view.download.ItemActionHandlerFactory.create(this);
        musicLibrary = net.obrarix.auth.MainThreadGoogleSjAuthHandler.create(this);
        syncHeader = net.obrarix.view.listing.DefaultSyncHeader.create(this);
        // Both receivers stay registered until onDestroy unregisters them.
        syncFilter.addAction("auth_complete");
        registerReceiver(syncReceiver, syncFilter);
        libraryUpdatedFilter.addAction("net.audiko3.service.UPDATE_GMUSIC_LIBRARY_DONE");
        registerReceiver(libraryUpdatedReceiver, libraryUpdatedFilter);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView fires onViewChanged, which binds the views used by the base class.
        setContentView(R.layout.activity_local_artist);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The main menu is inflated first. The base method then adds the sync item when the
        // completed flag is set.
        inflater.inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        // The sync item starts a sync. Every other item, including home, goes to the base method,
        // which finishes on home.
        if(item.getItemId() == R.id.item_sync_gmusic)
        {
            startSync();
            result = true;
        } else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onDestroy()
    {
        // Must match the two registrations in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(syncReceiver);
        unregisterReceiver(libraryUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        // Binds the views used by the base classes. Optional buttons get click listeners only when
        // the layout contains them.
        emptyView = hasViews.findViewById(R.id.empty);
        progressView = hasViews.findViewById(R.id.progress);
        fab = (FloatingActionButton)hasViews.findViewById(R.id.create_ringtone);
        footer = (RecyclerViewFooter)hasViews.findViewById(R.id.footer);
        alternateView = hasViews.findViewById(R.id.body);
        messageView = (TextView)hasViews.findViewById(R.id.empty_text);
        header = (RecyclerViewHeader)hasViews.findViewById(R.id.header);
        toolbar = (Toolbar)hasViews.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)hasViews.findViewById(R.id.scrollable);
        contentView = hasViews.findViewById(R.id.content);
        topHeader = (ViewGroup)hasViews.findViewById(R.id.top_header);
        // The floating button and the empty-state button both call openLocalArtists.
        if(fab != null)
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    openLocalArtists();
                }

            }
);
        View view = hasViews.findViewById(R.id.create_ringtone_empty);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    openLocalArtists();
                }

            }
);
        view = hasViews.findViewById(R.id.unlock_unlimited);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    openPaymentPage();
                }

            }
);
        view = hasViews.findViewById(R.id.google_music_empty_view);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    onSyncRequested();
                }

            }
);
        // setupList and syncHeader.bind run after the fields are bound, because bind uses
        // topHeader from the lookup above.
        setupList();
        applyToolbarColor();
        syncHeader.bind(topHeader, this);
        // The toolbar is fetched again without a null check, so the layout must contain
        // R.id.toolbar. It gets a back icon and the local library title before it becomes the
        // support action bar.
        Toolbar actionBarToolbar = (Toolbar)findViewById(R.id.toolbar);
        actionBarToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBarToolbar.setTitle(R.string.title_local_library);
        setSupportActionBar(actionBarToolbar);
    }

    @Override
    public final void openPaymentPage()
    {
        // Re-posted to the main looper, so the base method runs later on the UI thread.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LocalArtistActivity_.super.openPaymentPage();
            }

        }
);
    }

    @Override
    public final void showEmptyState()
    {
        // Switching to the empty state is deferred to the UI thread in the same way.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LocalArtistActivity_.super.showEmptyState();
            }

        }
);
    }

    @Override
    public final void showContent(final boolean showProgress)
    {
        // showProgress is captured and handed to the base method when the posted Runnable runs.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                net.obrarix.ui.LocalArtistActivity_.super.showContent(showProgress);
            }

        }
);
    }

    @Override
    public final void showPaymentIfNeeded()
    {
        final String tag = "";
        // The base check runs on BackgroundExecutor's pool. Any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task(tag, 0, tag) {

            @Override
            public final void execute()
            {
                try
                {
                    net.obrarix.ui.LocalArtistActivity_.super.showPaymentIfNeeded();
                    return;
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    @Override
    public final void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each layout change notifies the listeners, so onViewChanged runs again after any
        // setContentView overload.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        @Override
        public final void startForResult(int requestCode)
        {
            // Starts from the fragment when one is set, or from an Activity with the request code
            // and last options. Otherwise it uses plain startActivity, with no result.
            if(fragment_ != null)
                fragment_.startActivityForResult(intent, requestCode);
            else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
                context.startActivity(intent);
        }

        private Fragment fragment_;

        public IntentBuilder(Context context)
        {
            // The intent targets this subclass, so the launched screen has its receivers and views
            // wired.
            super(context, net.obrarix.ui.LocalArtistActivity_.class);
        }
    }

}
