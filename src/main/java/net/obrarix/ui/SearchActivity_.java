/*
 * Supplies SearchActivity's dependencies and views. onCreate swaps in its own view-change
 * notifier, assigns preference objects and app singletons before the base onCreate, restores the
 * previous notifier, then inflates activity_scrollable_grid. Every setContentView overload
 * notifies onViewChanged, which looks up views by id, attaches click handlers and runs setupList,
 * applyToolbarColor, setupAdapter and initSearch in that order. showEmptyState, showContent and
 * openPaymentPage are re-routed through a main-looper handler so callers on any thread can use
 * them, while showPaymentIfNeeded is pushed onto BackgroundExecutor.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;

public final class SearchActivity_ extends SearchActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Bound to the main looper explicitly, so work posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the
        // registerOnViewChangedListener call below registers this activity on its own notifier;
        // the previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // These fields are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        productRepository = new AppPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        userStore = new AuthPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = ShareHelper_.getInstance_(this);
        purchaseManager = AppSettings_.getInstance_(this);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means onViewChanged, and with it initSearch, runs only
        // once base setup has finished.
        setContentView(R.layout.activity_scrollable_grid);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload ends by notifying listeners, so any later setContentView call repeats the
        // whole view lookup and initialisation chain, including a new performSearch.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // findViewById gives null for ids missing from the layout; the field assignments keep
        // those nulls, while the listener blocks below check for them.
        header = (RecyclerViewHeader) finder.findViewById(R.id.header);
        toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) finder.findViewById(R.id.scrollable);
        fab = (FloatingActionButton) finder.findViewById(R.id.create_ringtone);
        messageView = (TextView) finder.findViewById(R.id.empty_text);
        alternateView = finder.findViewById(R.id.body);
        progressView = finder.findViewById(R.id.progress);
        emptyView = finder.findViewById(R.id.empty);
        footer = (RecyclerViewFooter) finder.findViewById(R.id.footer);
        contentView = finder.findViewById(R.id.content);

        // fab and create_ringtone_empty both lead to openLocalArtists; unlock_unlimited leads to
        // openPaymentPage.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity_.this.openLocalArtists();
                }
            });
        }
        {
            View view = finder.findViewById(R.id.create_ringtone_empty);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity_.this.openLocalArtists();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.unlock_unlimited);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity_.this.openPaymentPage();
                    }
                });
            }
        }
        // setupAdapter must come before initSearch: initSearch passes isOnCreate true, which makes
        // performSearch skip building an adapter and rely on this one.
        setupList();
        applyToolbarColor();
        setupAdapter();
        initSearch();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before calling super, and the base class's return value decides
        // whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int _id = item.getItemId();
        // The toolbar's navigation icon arrives as android.R.id.home and closes the screen; every
        // other item goes to the base class, and a handled home press returns true.
        if (_id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void showEmptyState() {
        // Posting makes the call asynchronous: it returns at once and the base method runs on a
        // later main-loop turn, which lets it be called from any thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchActivity_.super.showEmptyState();
            }
        });
    }

    @Override
    public final void showContent(final boolean showProgress) {
        // showProgress is captured as a final parameter so the posted runnable passes the caller's
        // value.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchActivity_.super.showContent(showProgress);
            }
        });
    }

    @Override
    public final void openPaymentPage() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void showPaymentIfNeeded() {
        // The base method runs on BackgroundExecutor instead of on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SearchActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler, so a
                    // failure on the executor thread is reported like an uncaught crash instead of
                    // being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
