/*
 * Shows one ringtone screen by wrapping RingtoneActivity with dependency setup, view binding and
 * thread routing. onCreate fills the preference, app, settings and share-helper fields, copies
 * intent extras into fields and registers two broadcast receivers, all before super.onCreate, then
 * sets the layout. Setting the layout makes viewHelper call onViewChanged, which binds view fields
 * and click listeners and then runs the base setup methods. Overrides that touch views are posted
 * to the main looper, while heavier ones run on BackgroundExecutor. The receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.valvoto.animatedicons.PlayPauseButton;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;

/**
 * Implements HasViews so it can be handed to viewHelper as the view finder, and
 * OnViewChangedListener so that finder arrives in onViewChanged.
 */
public final class RingtoneActivity_ extends RingtoneActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Made the current notifier while onCreate registers this activity, then fired by every
     * setContentView overload.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();
    private final IntentFilter uploadedFilter = new IntentFilter();
    /**
     * Forwards each action.ringtone.uploaded broadcast to onRingtoneUploaded; with
     * registerReceiver and no handler, Android delivers onReceive on the main thread.
     */
    private final BroadcastReceiver uploadedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RingtoneActivity_.this.onRingtoneUploaded(intent);
        }
    };
    private final IntentFilter downloadedFilter = new IntentFilter();
    /**
     * Forwards action.ringtone.downloaded broadcasts to onRingtoneDownloaded, which this class
     * overrides to move the work off the receiving thread.
     */
    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RingtoneActivity_.this.onRingtoneDownloaded(intent);
        }
    };
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Making viewHelper current lets the registerOnViewChangedListener call below attach this
        // activity to it; the previous notifier is put back once super.onCreate returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHelper);
        this.productRepository = new AppPreferences(this);
        this.userTypeTracker = new DimensionPreferences(this);
        this.userStore = new AuthPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = AudikoApp_.getInstance();
        this.purchaseManager = AppSettings_.getInstance_(this);
        this.syncStatusView = ShareHelper_.getInstance_(this);
        // Extras are copied before super.onCreate, so the base onCreate already sees ringtoneId,
        // ringtoneSource and origin.
        applySetRingtone();
        uploadedFilter.addAction("action.ringtone.uploaded");
        // Both receivers stay registered until onDestroy unregisters them.
        this.registerReceiver(uploadedReceiver, uploadedFilter);
        downloadedFilter.addAction("action.ringtone.downloaded");
        this.registerReceiver(downloadedReceiver, downloadedFilter);
        // Runs after every injected field above is set and before super.onCreate.
        afterInject();
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Works after the notifier is restored because setContentView fires viewHelper directly,
        // which calls onViewChanged and binds the views.
        setContentView(net.obrarix.R.layout.ringtone_activity);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Each overload fires viewHelper after the base call, so view fields are rebound from the
        // new hierarchy whenever the content is replaced.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final void setContentView(android.view.View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
        // Below SDK level 5 a first, non-repeated back key press is routed to onBackPressed; in
        // every case the event is still passed to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Fields take whatever the layout holds, so an id absent from the layout leaves its field
        // null; the listener blocks below instead skip views that are not found.
        this.toolbar = ((Toolbar) finder.findViewById(net.obrarix.R.id.toolbar));
        this.contentView = finder.findViewById(net.obrarix.R.id.content);
        this.header = ((RecyclerViewHeader) finder.findViewById(net.obrarix.R.id.header));
        this.messageView = ((TextView) finder.findViewById(net.obrarix.R.id.empty_text));
        this.recyclerView = ((RecyclerView) finder.findViewById(net.obrarix.R.id.scrollable));
        this.footer = ((RecyclerViewFooter) finder.findViewById(net.obrarix.R.id.footer));
        this.alternateView = finder.findViewById(net.obrarix.R.id.body);
        this.fab = ((FloatingActionButton) finder.findViewById(net.obrarix.R.id.create_ringtone));
        this.emptyView = finder.findViewById(net.obrarix.R.id.empty);
        this.progressView = finder.findViewById(net.obrarix.R.id.progress);
        this.shareButton = finder.findViewById(net.obrarix.R.id.share_button);
        this.starView = finder.findViewById(net.obrarix.R.id.upgrade_message);
        this.playPauseButton = ((PlayPauseButton) finder.findViewById(net.obrarix.R.id.play_ringtone_button));
        this.setRingtoneButtonContainer = finder.findViewById(net.obrarix.R.id.set_ringtone_button_container);
        this.loadingBar = ((android.widget.ProgressBar) finder.findViewById(net.obrarix.R.id.prepare_progress));
        this.logoView = ((ImageView) finder.findViewById(net.obrarix.R.id.album_image));
        this.actionIcon = ((android.widget.ImageView) finder.findViewById(net.obrarix.R.id.set_ringtone_button));
        this.actionProgress = ((android.widget.ProgressBar) finder.findViewById(net.obrarix.R.id.download_progress));
        {
            View view = finder.findViewById(net.obrarix.R.id.unlock_unlimited);
            if (view != null) {
                view.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RingtoneActivity_.this.openPaymentPage();
                            }
                        });
            }
        }
        {
            // The floating create button and the empty-state button both open the local artist
            // list.
            View view = finder.findViewById(net.obrarix.R.id.create_ringtone);
            if (view != null) {
                view.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RingtoneActivity_.this.openLocalArtists();
                            }
                        });
            }
        }
        {
            View view = finder.findViewById(net.obrarix.R.id.create_ringtone_empty);
            if (view != null) {
                view.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RingtoneActivity_.this.openLocalArtists();
                            }
                        });
            }
        }
        // Runs once every view field is bound, since these methods work on the views; refreshViews
        // is called both before and after the toolbar is set up.
        this.setupViewState();
        this.refreshViews();
        this.applyToolbarColor();
        this.setupToolbar();
        this.refreshViews();
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        this.getMenuInflater().inflate(net.obrarix.R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home (up) item closes the activity and the call returns true; any other item goes to
        // super, whose answer is returned.
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.closeActivity();
        } else if (itemId == android.R.id.home) {
            this.closeWithAd();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void applySetRingtone() {
        // Each key overwrites its field only when present, so missing keys keep the current values
        // and null extras change nothing; the keys match those
        // RingtoneSimilarActivity_.IntentBuilder writes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ringtoneId")) {
                ringtoneId = extras_.getLong("ringtoneId");
            }
            if (extras_.containsKey("type")) {
                ringtoneSource = extras_.getString("type");
            }
            if (extras_.containsKey("source")) {
                origin = extras_.getString("source");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        // Re-reading the extras makes a replacing intent update ringtoneId, ringtoneSource and
        // origin at once.
        super.setIntent(newIntent);
        applySetRingtone();
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registrations in onCreate; without these calls the receivers outlive the
        // activity and Android reports them as leaked.
        this.unregisterReceiver(uploadedReceiver);
        this.unregisterReceiver(downloadedReceiver);
        super.onDestroy();
    }

    @Override
    public final void openPaymentPage() {
        // Posting queues the base method for a later main-loop pass even when called on the main
        // thread, so its effect is not yet visible when this returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void updateRingtoneState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.updateRingtoneState();
            }
        });
    }

    @Override
    public final void setLiked(final boolean liked) {
        // The flag is final so the queued runnable uses the value given at call time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.setLiked(liked);
            }
        });
    }

    @Override
    public final void onRingtoneReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.onRingtoneReady();
            }
        });
    }

    @Override
    public final void setActionsEnabled(final boolean enable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.setActionsEnabled(enable);
            }
        });
    }

    @Override
    public final void updateDownloadState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneActivity_.super.updateDownloadState();
            }
        });
    }

    @Override
    public final void prepareRingtone() {
        // The base call is handed to BackgroundExecutor rather than run inline. Any Throwable is passed to the
        // default uncaught-exception handler together with the current thread, so a failure is
        // reported rather than dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneActivity_.super.prepareRingtone();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void onRingtoneDownloaded(final Intent intent) {
        // downloadedReceiver calls this method, so onReceive returns once the work is handed to
        // BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneActivity_.super.onRingtoneDownloaded(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void syncRingtone() {
        // Uses the same background hand-off as prepareRingtone, so the caller returns before the
        // sync starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneActivity_.super.syncRingtone();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void saveRingtone(final long cacheId, final long ringtoneId, final long targetId, final java.lang.String ringtoneTitle, final java.lang.String songTitle) {
        // All five arguments are final so the background task passes on the values from the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneActivity_.super.saveRingtone(cacheId, ringtoneId, targetId, ringtoneTitle, songTitle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
