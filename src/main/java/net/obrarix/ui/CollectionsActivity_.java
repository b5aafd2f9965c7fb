/*
 * Sets up the collections screen around its base class, as AndroidAnnotations generates it: onCreate
 * injects preferences, the app and helpers, runs the base onCreate, then sets the
 * scrollable grid layout, which fires onViewChanged to bind the views and run the setup steps.
 */
package net.obrarix.ui;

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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollectionsActivity_ extends CollectionsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this screen's view listeners; only onViewChanged below registers on it, and it fires
     * from each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted overrides below run on the UI thread whichever
     * thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration below and any made
        // during super.onCreate land on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // These fields are set before super.onCreate, so the base onCreate can already use them.
        userTypeTracker = new DimensionPreferences(this);
        userStore = new AuthPreferences(this);
        productRepository = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        purchaseManager = AppSettings_.getInstance_(this);
        syncStatusView = ShareHelper_.getInstance_(this);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier once this activity's registrations are done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the override below then fires onViewChanged, which binds the
        // views and runs the setup steps.
        setContentView(R.layout.activity_scrollable_grid);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is inflated, so findViewById in onViewChanged can find
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CollectionsActivity_.IntentBuilder_ intent(Context context) {
        return new CollectionsActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, which is why the click targets
        // below are checked before use.
        contentView = hasViews.findViewById(R.id.content);
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        alternateView = hasViews.findViewById(R.id.body);
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        emptyView = hasViews.findViewById(R.id.empty);
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        progressView = hasViews.findViewById(R.id.progress);
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        View view_unlock_unlimited = hasViews.findViewById(R.id.unlock_unlimited);
        if (view_unlock_unlimited != null) {
            view_unlock_unlimited.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // openPaymentPage is itself overridden below to post to the main thread.
                    CollectionsActivity_.this.openPaymentPage();
                }
            });
        }
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The floating button and the empty-state button both lead to
                    // openLocalArtists.
                    CollectionsActivity_.this.openLocalArtists();
                }
            });
        }
        View view_create_ringtone_empty = hasViews.findViewById(R.id.create_ringtone_empty);
        if (view_create_ringtone_empty != null) {
            view_create_ringtone_empty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CollectionsActivity_.this.openLocalArtists();
                }
            });
        }
        // These run only after every view above is bound; setupToolbar, last, uses the toolbar
        // bound above.
        showLoadingIfEmpty();
        setupList();
        applyToolbarColor();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the base class adds to it.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the back arrow set in setupToolbar, and it closes the screen.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showContent(final boolean showProgress) {
        // Returns at once; the base method runs later on the main thread, so fetchPage can call
        // showContent(false) without touching views from its own thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CollectionsActivity_.super.showContent(showProgress);
            }
        });
    }

    @Override
    public void showEmptyState() {
        // Posted to the main thread in the same way as showContent.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CollectionsActivity_.super.showEmptyState();
            }
        });
    }

    @Override
    public void openPaymentPage() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CollectionsActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public void showPaymentIfNeeded() {
        // Runs the base method on AndroidAnnotations' background executor instead of the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CollectionsActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler, so it is
                    // reported like a crash on that worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final class IntentBuilder_
        extends ActivityIntentBuilder<CollectionsActivity_.IntentBuilder_>
    {

        /**
         * When set, startForResult goes through this fragment, so the result returns to it.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CollectionsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the fragment first, then an Activity context with the stored options; any
            // other context gets a plain startActivity with no result delivered.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }
}
