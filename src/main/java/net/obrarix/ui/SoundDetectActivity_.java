/*
 * Supplies SoundDetectActivity's dependencies and views and routes its UI work to the main thread.
 * onCreate installs its own view-change notifier, assigns preferences and singletons before the
 * base onCreate and inflates activity_sound_detect; each setContentView overload triggers
 * onViewChanged, which binds views by id, attaches click handlers and runs the setup chain. The
 * record view's handler checks audio and location permissions, then starts a listen or requests
 * them with code 1. onSongMatched, resetRecordView, onRecognitionFailed and startRecognition are
 * posted to a main-looper handler, showPaymentIfNeeded runs on BackgroundExecutor, and
 * IntentBuilder launches the screen.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.app.AudikoApp_;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.RecordView;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;

public final class SoundDetectActivity_ extends SoundDetectActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Main-looper handler behind the posted overrides below, so their base methods run on the UI
     * thread whichever thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current so this activity registers on its own notifier; the
        // earlier notifier is put back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigned before super.onCreate so the base class finds them already set.
        userTypeTracker = new DimensionPreferences(this);
        productRepository = new AppPreferences(this);
        userStore = new AuthPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AudikoApp_.getInstance();
        purchaseManager = AppSettings_.getInstance_(this);
        syncStatusView = ShareHelper_.getInstance_(this);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after base setup, so the view lookup and setup chain in onViewChanged see a
        // fully created activity.
        setContentView(R.layout.activity_sound_detect);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies listeners, so each content change reruns onViewChanged and its
        // whole setup chain.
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

    /**
     * Static entry point: intentBuilder(context) returns a builder whose intent targets
     * SoundDetectActivity_.
     */
    public static SoundDetectActivity_.IntentBuilder intentBuilder(Context context) {
        return new SoundDetectActivity_.IntentBuilder(context);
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
        messageView = (TextView) finder.findViewById(R.id.empty_text);
        recyclerView = (RecyclerView) finder.findViewById(R.id.scrollable);
        toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
        fab = (FloatingActionButton) finder.findViewById(R.id.create_ringtone);
        progressView = finder.findViewById(R.id.progress);
        footer = (RecyclerViewFooter) finder.findViewById(R.id.footer);
        emptyView = finder.findViewById(R.id.empty);
        alternateView = finder.findViewById(R.id.body);
        contentView = finder.findViewById(R.id.content);
        header = (RecyclerViewHeader) finder.findViewById(R.id.header);
        unlockContainer = (ViewGroup) finder.findViewById(R.id.unlock_unlimited);
        // recordView and header must be bound here, as setupToolbar, showPopup and
        // startRecognition all use them.
        recordView = (RecordView) finder.findViewById(R.id.record_view);

        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundDetectActivity_.this.openLocalArtists();
                }
            });
        }
        {
            View view = finder.findViewById(R.id.create_ringtone_empty);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundDetectActivity_.this.openLocalArtists();
                    }
                });
            }
        }
        if (unlockContainer != null) {
            unlockContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundDetectActivity_.this.openPaymentPage();
                }
            });
        }
        if (recordView != null) {
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundDetectActivity activity = SoundDetectActivity_.this;
                    // Both RECORD_AUDIO and ACCESS_COARSE_LOCATION must already be granted; if
                    // either is missing, both are requested together with code 1, answered in
                    // onRequestPermissionsResult.
                    if (PermissionUtils.hasPermission(activity, "android.permission.RECORD_AUDIO")
                            && PermissionUtils.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
                        // matchFound is reset only here, before each listen started from a click;
                        // startRecognition itself is posted, so the listen begins on a later
                        // main-loop turn.
                        activity.matchFound = false;
                        activity.startRecognition();
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{"android.permission.RECORD_AUDIO",
                                        "android.permission.ACCESS_COARSE_LOCATION"}, 1);
                    }
                }
            });
        }
        setupList();
        showLoadingIfEmpty();
        applyToolbarColor();
        setupToolbar();
        // showPopup runs last, after recordView and header are bound, because its delayed task
        // measures recordView from header's message queue.
        showPopup();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // The toolbar's navigation icon arrives as android.R.id.home and closes the screen; a
        // handled press returns true.
        if (itemId == android.R.id.home) {
            finish();

        } else if (itemId == android.R.id.home) {
            finish();

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void showEmptyState() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.showEmptyState();
            }
        });
    }

    @Override
    public final void showContent(final boolean showProgress) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.showContent(showProgress);
            }
        });
    }

    @Override
    public final void openPaymentPage() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void onSongMatched(final String artist, final String title) {
        // Posting defers setting recognizedSong and calling bindList, while onMatch has already
        // set matchFound synchronously, so a second match arriving before this runs is still
        // ignored.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.onSongMatched(artist, title);
            }
        });
    }

    @Override
    public final void resetRecordView(final boolean isReset) {
        // fetchPage calls this once the first page's count is known; posting makes the header
        // resize happen on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.resetRecordView(isReset);
            }
        });
    }

    @Override
    public final void onRecognitionFailed() {
        // Reached from the SDK callbacks and the watchdog; posting puts the record view change and
        // toast on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.onRecognitionFailed();
            }
        });
    }

    @Override
    public final void startRecognition() {
        // Posted, so the click handler and the permission result return before the wake lock, SDK
        // setup and watchdog are put in place.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SoundDetectActivity_.super.startRecognition();
            }
        });
    }

    @Override
    public final void showPaymentIfNeeded() {
        // The base method runs on BackgroundExecutor; any Throwable is passed to the default
        // uncaught-exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SoundDetectActivity_.super.showPaymentIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final class IntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, SoundDetectActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
