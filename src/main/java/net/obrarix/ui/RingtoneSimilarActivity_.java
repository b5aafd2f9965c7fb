/*
 * Wraps RingtoneSimilarActivity so the similar-ringtones screen is built and wired. onCreate fills
 * the preference, app, share-helper and settings fields, copies intent extras into fields and
 * registers upload and download receivers, then calls super.onCreate and sets the layout. Setting
 * the layout fires viewHelper, so onViewChanged binds the views, including the like button. It
 * then runs the setup methods, hooks the album-image resize to layout and loads the ringtone.
 * View-touching overrides are posted to the main looper and heavy ones go to BackgroundExecutor.
 * IntentBuilder writes the same extra keys that applySetRingtone reads.
 */
package net.obrarix.ui;

import org.androidannotations.api.BackgroundExecutor;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;

import io.github.valvoto.animatedicons.PlayPauseButton;

import net.obrarix.app.AudikoApp_;
import net.obrarix.helper.DensityUtils;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.ads.AppSettings_;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.ShareHelper_;

import org.androidannotations.api.SdkVersionHelper;

public final class RingtoneSimilarActivity_ extends RingtoneSimilarActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();
    private final IntentFilter uploadedFilter = new IntentFilter();
    private final BroadcastReceiver uploadedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RingtoneSimilarActivity_.this.onRingtoneUploaded(intent);
        }
    };
    private final IntentFilter downloadedFilter = new IntentFilter();
    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RingtoneSimilarActivity_.this.onRingtoneDownloaded(intent);
        }
    };
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // viewHelper is current only while this activity registers itself and super.onCreate runs;
        // the previous notifier is restored afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHelper);
        this.userTypeTracker = new DimensionPreferences(this);
        this.productRepository = new AppPreferences(this);
        this.userStore = new AuthPreferences(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = AudikoApp_.getInstance();
        this.syncStatusView = ShareHelper_.getInstance_(this);
        this.purchaseManager = AppSettings_.getInstance_(this);
        // Copied before super.onCreate so the base onCreate and loadRingtone see the requested
        // ringtone id, type and source.
        applySetRingtone();
        uploadedFilter.addAction("action.ringtone.uploaded");
        this.registerReceiver(uploadedReceiver, uploadedFilter);
        downloadedFilter.addAction("action.ringtone.downloaded");
        this.registerReceiver(downloadedReceiver, downloadedFilter);
        afterInject();
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // This layout call fires viewHelper and so runs onViewChanged below.
        setContentView(net.obrarix.R.layout.activity_ringtone_similar);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after every content change so that fields such as likeView point into the current
        // hierarchy.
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

    /**
     * Starting point for building a launch intent with the source, type and ringtoneId extras.
     */
    public static net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder(context);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
        // Below SDK level 5 a first, non-repeated back press calls onBackPressed, and super still
        // receives the event.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // A view id missing from this layout leaves its field null; only the click-listener blocks
        // below check for null.
        this.contentView = finder.findViewById(net.obrarix.R.id.content);
        this.messageView = ((TextView) finder.findViewById(net.obrarix.R.id.empty_text));
        this.playPauseButton = ((PlayPauseButton) finder.findViewById(net.obrarix.R.id.play_ringtone_button));
        this.progressView = finder.findViewById(net.obrarix.R.id.progress);
        this.header = ((RecyclerViewHeader) finder.findViewById(net.obrarix.R.id.header));
        this.starView = finder.findViewById(net.obrarix.R.id.upgrade_message);
        this.footer = ((RecyclerViewFooter) finder.findViewById(net.obrarix.R.id.footer));
        this.shareButton = finder.findViewById(net.obrarix.R.id.share_button);
        this.recyclerView = ((RecyclerView) finder.findViewById(net.obrarix.R.id.scrollable));
        this.actionIcon = ((android.widget.ImageView) finder.findViewById(net.obrarix.R.id.set_ringtone_button));
        this.setRingtoneButtonContainer = finder.findViewById(net.obrarix.R.id.set_ringtone_button_container);
        this.toolbar = ((Toolbar) finder.findViewById(net.obrarix.R.id.toolbar));
        this.emptyView = finder.findViewById(net.obrarix.R.id.empty);
        this.actionProgress = ((android.widget.ProgressBar) finder.findViewById(net.obrarix.R.id.download_progress));
        this.loadingBar = ((android.widget.ProgressBar) finder.findViewById(net.obrarix.R.id.prepare_progress));
        this.logoView = ((ImageView) finder.findViewById(net.obrarix.R.id.album_image));
        this.fab = ((FloatingActionButton) finder.findViewById(net.obrarix.R.id.create_ringtone));
        this.alternateView = finder.findViewById(net.obrarix.R.id.body);
        // The one field this screen binds beyond the base set; bindRingtone in
        // RingtoneSimilarActivity reads it.
        this.likeView = ((LikeView) finder.findViewById(net.obrarix.R.id.like_view));
        {
            // Both the floating button and the empty-state button open the local artist list.
            View view = finder.findViewById(net.obrarix.R.id.create_ringtone);
            if (view != null) {
                view.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RingtoneSimilarActivity_.this.openLocalArtists();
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
                                RingtoneSimilarActivity_.this.openLocalArtists();
                            }
                        });
            }
        }
        {
            View view = finder.findViewById(net.obrarix.R.id.unlock_unlimited);
            if (view != null) {
                view.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RingtoneSimilarActivity_.this.openPaymentPage();
                            }
                        });
            }
        }
        // Setup runs after every field is bound; refreshViews is called at the start and again
        // after setupViewState.
        this.refreshViews();
        this.applyToolbarColor();
        this.setupToolbar();
        this.setupViewState();
        this.refreshViews();
        // android.R.id.content is the root of the activity's content, whose height the resize is
        // measured against.
        View appRootView = this.findViewById(android.R.id.content);
        // The resize and the height check are handed to runOnLayoutWhile; resizeAlbumImage itself
        // does nothing while the root height is 0.
        DensityUtils.runOnLayoutWhile(appRootView,
                () -> RingtoneSimilarActivity.resizeAlbumImage(this, appRootView),
                () -> RingtoneSimilarActivity.hasHeight(appRootView));
        // The like button is set up from ringtoneCursor only when loadRingtone reports a ringtone.
        boolean hasRingtone = this.loadRingtone();
        if (hasRingtone) {
            likeView.setLikeViewStyle(LikeView.Style.BUTTON);
            // The url_short column of the loaded row is used as the like object id, with type
            // PAGE.
            likeView.setObjectIdAndType(ringtoneCursor.getStringOrNull("url_short"), LikeView.ObjectType.PAGE);
            // INVISIBLE keeps the button's space in the layout for rows without a positive id.
            likeView.setVisibility(ringtoneCursor.getId() > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            // GONE removes the button and its space when no ringtone was loaded.
            likeView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        this.getMenuInflater().inflate(net.obrarix.R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home (up) closes the screen and returns true; any other item is left to super.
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
        // Each field changes only when its key is present; with null extras all three keep their
        // values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("source")) {
                origin = extras_.getString("source");
            }
            if (extras_.containsKey("type")) {
                ringtoneSource = extras_.getString("type");
            }
            if (extras_.containsKey("ringtoneId")) {
                ringtoneId = extras_.getLong("ringtoneId");
            }
        }
    }

    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a replacing intent updates the ringtone fields.
        applySetRingtone();
    }

    @Override
    public final void onDestroy() {
        // Undoes both registerReceiver calls from onCreate before the activity is torn down.
        this.unregisterReceiver(uploadedReceiver);
        this.unregisterReceiver(downloadedReceiver);
        super.onDestroy();
    }

    @Override
    public final void openPaymentPage() {
        // Always queued on the main looper, so the payment page opens on a later pass even when
        // called from the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.openPaymentPage();
            }
        });
    }

    @Override
    public final void setActionsEnabled(final boolean enable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.setActionsEnabled(enable);
            }
        });
    }

    @Override
    public final void updateDownloadState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.updateDownloadState();
            }
        });
    }

    @Override
    public final void onRingtoneReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.onRingtoneReady();
            }
        });
    }

    @Override
    public final void setLiked(final boolean liked) {
        // The value is captured final so the queued runnable applies the state passed in.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.setLiked(liked);
            }
        });
    }

    @Override
    public final void updateRingtoneState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneSimilarActivity_.super.updateRingtoneState();
            }
        });
    }

    @Override
    public final void prepareRingtone() {
        // Handed to BackgroundExecutor instead of running inline. Any Throwable goes to the default
        // uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneSimilarActivity_.super.prepareRingtone();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void saveRingtone(final long cacheId, final long ringtoneId, final long targetId, final java.lang.String ringtoneTitle, final java.lang.String songTitle) {
        // The arguments are final so the background task passes on the values from the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneSimilarActivity_.super.saveRingtone(cacheId, ringtoneId, targetId, ringtoneTitle, songTitle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void syncRingtone() {
        // Returns at once; the base sync runs on BackgroundExecutor and its failures go to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneSimilarActivity_.super.syncRingtone();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public final void onRingtoneDownloaded(final Intent intent) {
        // Called from downloadedReceiver, so onReceive finishes as soon as the work is queued on
        // BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RingtoneSimilarActivity_.super.onRingtoneDownloaded(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an intent aimed at RingtoneSimilarActivity_ through the ActivityIntentBuilder base,
     * which holds the intent, context and launch options.
     */
    public static final class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, net.obrarix.ui.RingtoneSimilarActivity_.class);
        }

        @Override
        public final void startForResult(int requestCode) {
            // Launch order: a set fragment starts the activity for a result; otherwise an Activity
            // context starts it for a result with the last options.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Any other context starts the activity without a result, so requestCode is
                    // not used.
                    context.startActivity(intent);
                }
            }
        }

        public final net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder setSource(String source) {
            // The key must match the one applySetRingtone reads; a mismatch leaves origin unset.
            return super.extra("source", source);
        }

        public final net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder setType(String type) {
            return super.extra("type", type);
        }

        public final net.obrarix.ui.RingtoneSimilarActivity_.IntentBuilder setRingtoneId(long ringtoneId) {
            // Stored as a long, matching getLong("ringtoneId") in applySetRingtone.
            return super.extra("ringtoneId", ringtoneId);
        }

    }

}
