/*
 * Concrete CCTracksActivity. Before the parent's onCreate, it fills the preference, app, helper
 * and action-handler fields. It then sets the scrollable-grid layout, and the resulting
 * view-change notification binds the list, toolbar, empty and progress views, wires the unlock and
 * create buttons, and runs list, color, loading and toolbar setup in that order. Display methods
 * are re-posted to the main looper so that they can be called from any thread, while
 * showPaymentIfNeeded runs on a background executor. The menu is inflated before the base class
 * looks for its search item, and the home button closes the screen.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;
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
import net.obrarix.view.download.ItemActionHandlerFactory;

import org.androidannotations.api.SdkVersionHelper;

public final class CCTracksActivity_
        extends CCTracksActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Owned per activity; it calls onViewChanged whenever a setContentView overload runs.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so that init_'s registration goes to it; the previous one is
        // restored once super.onCreate returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so that actionHandler and the other fields exist before the parent onCreate
        // chain starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after onCreate, so view binding and list setup happen only through the
        // onViewChanged call this triggers.
        setContentView(R.layout.activity_scrollable_grid);
    }

    private void init_(Bundle savedInstanceState) {
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = ShareHelper_.getInstance_(this);
        purchaseManager = AppSettings_.getInstance_(this);
        // Creates the action handler used by item clicks and by onActivityResult.
        actionHandler = ItemActionHandlerFactory.create(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-runs view binding and the whole setup sequence every time the layout is replaced.
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    /**
     * Start with CCTracksActivity_.intent(context).startForResult(code), or use the builder's
     * other start methods.
     */
    public static CCTracksActivity_.CCTracksIntentBuilder intent(Context context) {
        return new CCTracksActivity_.CCTracksIntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Very old SDKs do not dispatch onBackPressed by themselves
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each lookup is null if the layout lacks the id; only the click targets are null-checked.
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        contentView = hasViews.findViewById(R.id.content);
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        emptyView = hasViews.findViewById(R.id.empty);
        progressView = hasViews.findViewById(R.id.progress);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        alternateView = hasViews.findViewById(R.id.body);
        View view_unlock_unlimited = hasViews.findViewById(R.id.unlock_unlimited);
        if (view_unlock_unlimited != null) {
            view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    openPaymentPage();
                }
            }
            );
        }
        // The fab and the empty-state button both open local artists, although setupToolbar later
        // hides the fab.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    openLocalArtists();
                }
            }
            );
        }
        View view_create_ringtone = hasViews.findViewById(R.id.create_ringtone_empty);
        if (view_create_ringtone != null) {
            view_create_ringtone.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    openLocalArtists();
                }
            }
            );
        }
        // Order matters: the list is set up once the views exist, then the toolbar is colored,
        // loading is shown if the list is empty, and setupToolbar sets the title and installs the
        // toolbar as the action bar.
        setupList();
        applyToolbarColor();
        showLoadingIfEmpty();
        setupToolbar();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before super so that BaseActivity finds the search item in this menu.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home arrow closes the screen; every other item, including search, goes to
        // BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Tied to the main looper, so posted runnables run on the UI thread regardless of the caller's
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void showContent(final boolean showProgress) {
        // Posted, so the call returns immediately and the view change happens later on the main
        // thread; the argument is captured as final for the runnable.
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                CCTracksActivity_.super.showContent(showProgress);
            }
        }
        );
    }

    @Override
    public final void showEmptyState() {
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                CCTracksActivity_.super.showEmptyState();
            }
        }
        );
    }

    @Override
    public final void openPaymentPage() {
        mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                CCTracksActivity_.super.openPaymentPage();
            }
        }
        );
    }

    @Override
    public final void showPaymentIfNeeded() {
        // Runs the parent's check off the main thread and passes any exception to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    CCTracksActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static final class CCTracksIntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<CCTracksActivity_.CCTracksIntentBuilder> {

        private Fragment fragment;

        public CCTracksIntentBuilder(Context context) {
            super(context, CCTracksActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                // Results only reach an Activity context; from other contexts the screen starts
                // without a request code.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
