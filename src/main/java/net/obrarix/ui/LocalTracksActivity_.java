/*
 * Wires LocalTracksActivity to its runtime. onCreate fills the preferences, services, fileCache
 * and artist before the base onCreate runs, then sets the grid layout, after which a(hasViews)
 * binds the views and click handlers and sets up the toolbar. openPaymentPage, showContent,
 * showEmptyState and openEditor are re-posted to a main-looper handler, while showPaymentIfNeeded
 * and downloadTrack are handed to BackgroundExecutor. Because of this, a download started from loadTrack can end
 * by calling openEditor or showContent, and their view work still runs on the UI thread.
 * IntentBuilder_ starts this activity and carries the artist extra.
 */
package net.obrarix.ui;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.ads.AppSettings_;
import net.obrarix.app.AudikoApp_;
import net.obrarix.client.googlemusic.GoogleMusicClientFactory;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;

public final class LocalTracksActivity_
    extends LocalTracksActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate so the base class can use them during
        // its own onCreate; readArtistExtra also runs early, so artist is set before the toolbar
        // title and the loader query read it.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userStore = new AuthPreferences(this);
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        syncStatusView = ShareHelper_.getInstance_(this);
        purchaseManager = AppSettings_.getInstance_(this);
        fileCache = GoogleMusicClientFactory.getInstance(this);
        readArtistExtra();
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the base onCreate runs before a(hasViews) binds any view
        // fields.
        setContentView(R.layout.activity_scrollable_grid);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static LocalTracksActivity_.IntentBuilder_ builder(Context context) {
        return new LocalTracksActivity_.IntentBuilder_(context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is passed to super in every case; onBackPressed is also called, but only
        // for a first back press with no repeat and only under the SdkVersionHelper.getSdkInt() check.
        if ((SdkVersionHelper.getSdkInt() < 5)
            && (keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0))
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Binds the views once the content view is set
    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.create_ringtone));
        alternateView = hasViews.findViewById(R.id.body);
        messageView = ((TextView) hasViews.findViewById(R.id.empty_text));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        contentView = hasViews.findViewById(R.id.content);
        emptyView = hasViews.findViewById(R.id.empty);
        footer = ((RecyclerViewFooter) hasViews.findViewById(R.id.footer));
        header = ((RecyclerViewHeader) hasViews.findViewById(R.id.header));
        progressView = hasViews.findViewById(R.id.progress);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.scrollable));
        // The floating button and the empty-state button both open the local artist list; each
        // view is optional and is skipped when the layout lacks it.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public final void onClick(View view) {
                    LocalTracksActivity_.this.openLocalArtists();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.create_ringtone_empty);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public final void onClick(View view) {
                        LocalTracksActivity_.this.openLocalArtists();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.unlock_unlimited);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public final void onClick(View view) {
                        LocalTracksActivity_.this.openPaymentPage();
                    }
                });
            }
        }
        // These run after every lookup above; setupToolbar in particular hides fab, so it must
        // come after fab is found.
        applyToolbarColor();
        setupList();
        setupToolbar();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * artist is overwritten only when the extras hold the key, so a missing extra keeps the
     * previous value, which is null on first creation.
     */
    private void readArtistExtra() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("artist")) {
                artist = extras_.getString("artist");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra so a replacing intent updates artist; the loader query and toolbar
        // title are not redone here.
        readArtistExtra();
    }

    @Override
    public final void openPaymentPage() {
        // Each of these four overrides defers the base call with post, so it runs later on the UI
        // thread even when called from that thread; in openEditor the isFinishing check is
        // therefore made at that later time.
        handler_.post(new Runnable() {


            @Override
            public final void run() {
                LocalTracksActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void showContent(boolean showProgress) {
        handler_.post(new Runnable() {


            @Override
            public final void run() {
                LocalTracksActivity_.super.showContent(showProgress);
            }
        });
    }

    @Override
    public final void showEmptyState() {
        handler_.post(new Runnable() {


            @Override
            public final void run() {
                LocalTracksActivity_.super.showEmptyState();
            }
        });
    }

    @Override
    public final void openEditor() {
        handler_.post(new Runnable() {


            @Override
            public final void run() {
                LocalTracksActivity_.super.openEditor();
            }
        });
    }

    // Runs on a background thread
    @Override
    public final void showPaymentIfNeeded() {
        // Any Throwable from the base call is passed to the current thread's default uncaught
        // exception handler instead of being rethrown.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public final void execute() {
                try {
                    LocalTracksActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    // Runs on a background thread
    @Override
    public final void downloadTrack() {
        // The base method already catches Exception and calls showContent, so only Errors and
        // other non-Exception throwables reach this catch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public final void execute() {
                try {
                    LocalTracksActivity_.super.downloadTrack();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch intent for this activity; withArtist sets the extra that readArtistExtra
     * reads.
     */
    public static final class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LocalTracksActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            // A set fragment_ receives the result; otherwise an Activity b starts it for a result,
            // and any other b falls back to startActivity, where requestCode is dropped and no
            // result returns.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        /**
         * Uses the same "artist" key that readArtistExtra looks up.
         */
        public final IntentBuilder_ withArtist(String artist) {
            return super.extra("artist", artist);
        }

    }

}
