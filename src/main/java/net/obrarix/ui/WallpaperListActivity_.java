/*
 * Wires WallpaperListActivity to its preferences, shared instances, launch extras and layout
 * views, and sends several base-class operations to the main thread or to a wrapped task. onCreate
 * fills the injected fields and extras before the base onCreate runs. Its setContentView call then
 * fires the notifier, which reaches onViewChanged to bind views, attach click handlers and run the
 * setup sequence. Callers build the launch intent with WallpaperListActivityBuilder, whose extra
 * keys are the same ones loadExtras reads back.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WallpaperListActivity_ extends WallpaperListActivity implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this activity. onCreate registers the activity as its listener, and every
     * setContentView overload signals it, so any layout change ends in onViewChanged.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    // Posts the overridden calls to the main thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one so the registration below, and any made during the
        // base onCreate, attach to it. The previous notifier is restored once the base onCreate
        // returns.
        OnViewChangedNotifier previousApi = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        // Preferences, shared instances and extras are assigned before super.onCreate so the base
        // class can already use them.
        this.productRepository = new AppPreferences(this);
        this.userStore = new AuthPreferences(this);
        this.userTypeTracker = new DimensionPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.app = AudikoApp_.getInstance();
        this.syncStatusView = ShareHelper_.getInstance_(this);
        this.purchaseManager = AppSettings_.getInstance_(this);
        loadExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousApi);
        // The notifier has been restored by now, but the override notifies injectionHelper
        // directly, so view binding happens here, after the base onCreate.
        setContentView(R.layout.activity_scrollable_grid);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the layout is set. Calling any of them again rebinds
        // every view field and reruns the setup calls in onViewChanged.
        this.injectionHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectionHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.injectionHelper.notifyViewChanged((HasViews) this);
    }

    /**
     * The intent targets this generated subclass, not the base activity; chain the with* methods
     * to add extras.
     */
    public static WallpaperListActivityBuilder intentBuilder(Context context) {
        return new WallpaperListActivityBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform versions below 5, the first press (repeat count zero) of key code 4 calls
        // onBackPressed. The event still goes to the superclass either way.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        // A field stays null when the layout lacks its id. The click handlers below are attached
        // only to views that were found.
        this.recyclerView = (RecyclerView) finder.findViewById(R.id.scrollable);
        this.toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
        this.fab = (FloatingActionButton) finder.findViewById(R.id.create_ringtone);
        this.alternateView = finder.findViewById(R.id.body);
        this.header = (RecyclerViewHeader) finder.findViewById(R.id.header);
        this.progressView = finder.findViewById(R.id.progress);
        this.messageView = (TextView) finder.findViewById(R.id.empty_text);
        this.contentView = finder.findViewById(R.id.content);
        this.footer = (RecyclerViewFooter) finder.findViewById(R.id.footer);
        this.emptyView = finder.findViewById(R.id.empty);
        View view_unlock = finder.findViewById(R.id.unlock_unlimited);
        if (view_unlock != null) {
            view_unlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // This calls the override in this class, so the base openPaymentPage runs on a
                    // later main-loop turn rather than inside the click.
                    WallpaperListActivity_.this.openPaymentPage();
                }
            });
        }
        if (this.fab != null) {
            this.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Both create_ringtone and create_ringtone_empty lead to openLocalArtists.
                    WallpaperListActivity_.this.openLocalArtists();
                }
            });
        }
        View view_create = finder.findViewById(R.id.create_ringtone_empty);
        if (view_create != null) {
            view_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WallpaperListActivity_.this.openLocalArtists();
                }
            });
        }
        // The setup calls run only after every field above is bound, in this order.
        applyToolbarColor();
        showLoadingIfEmpty();
        setupList();
        setupToolbar();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed here through navigateUp; every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys that are present are copied, so a missing key, or null extras, leaves the field
     * unchanged. The key "collectionTrackingName" fills collectionName, while "collectionName"
     * fills collectionTitle.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("collectionId")) {
                this.collectionId = extras_.getLong("collectionId");
            }
            if (extras_.containsKey("collectionTrackingName")) {
                this.collectionName = extras_.getString("collectionTrackingName");
            }
            if (extras_.containsKey("collectionName")) {
                this.collectionTitle = extras_.getString("collectionName");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; a key absent from it keeps the
        // value from the earlier intent.
        loadExtras();
    }

    @Override
    public final void showContent(final boolean showProgress) {
        // Posting returns at once, and the base showContent runs on a later main-loop turn, even
        // when called from the main thread, with the captured showProgress value. The next three
        // overrides work the same way.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WallpaperListActivity_.super.showContent(showProgress);
            }
        });
    }

    @Override
    public final void openPaymentPage() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WallpaperListActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void showEmptyState() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WallpaperListActivity_.super.showEmptyState();
            }
        });
    }

    @Override
    public final void loadCollection(final boolean useCache) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WallpaperListActivity_.super.loadCollection(useCache);
            }
        });
    }

    // Runs in the background; uncaught errors go to the default handler.
    @Override
    public final void showPaymentIfNeeded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    WallpaperListActivity_.super.showPaymentIfNeeded();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public final void reloadData() {
        // Wrapped like showPaymentIfNeeded, so a Throwable from the base reloadData never
        // propagates to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    WallpaperListActivity_.super.reloadData();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    public static final class WallpaperListActivityBuilder extends ActivityIntentBuilder<WallpaperListActivityBuilder> {
        private Fragment fragment;

        public WallpaperListActivityBuilder(Context context) {
            super(context, WallpaperListActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            // The fragment is used when non-null, then an Activity context with lastOptions. Any
            // other context falls back to plain startActivity, which ignores requestCode, so no
            // result comes back.
            if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }
        }

        public final WallpaperListActivityBuilder withCollectionId(long collectionId) {
            // These three keys must match the ones loadExtras reads; renaming only one side
            // silently drops the value.
            return super.extra("collectionId", collectionId);
        }

        public final WallpaperListActivityBuilder withCollectionTrackingName(String collectionTrackingName) {
            return super.extra("collectionTrackingName", collectionTrackingName);
        }

        public final WallpaperListActivityBuilder withCollectionName(String collectionName) {
            return super.extra("collectionName", collectionName);
        }
    }
}
