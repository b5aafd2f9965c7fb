/*
 * Shows one ringtone, identified by an id and a source type that come from launch extras or a deep
 * link. The ringtone row is read from the local content provider; if it is missing, it is fetched
 * from the server once and read again. When the row is found the screen is filled in and a
 * MediaPlayer is built that prefers the local file and falls back to the preview URL. Download,
 * set, delete and contact assignment are handed to the download service. Playback flags
 * (isPreparing, playWhenReady, isPlaying, isPaused) are shared by the click handler, the lifecycle
 * methods and the player callbacks and must stay in step.
 */
package net.obrarix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tagmanager.Container;

import io.github.valvoto.animatedicons.PlayPauseButton;

import java.text.MessageFormat;
import java.util.Map;

import net.obrarix.R;
import net.obrarix.ads.BannerManager;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.Session;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.client.ClientException;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.DensityUtils;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.ui.dialogs.SetRingtoneDialogFragment;
import net.obrarix.view.ImageLoader;
import net.obrarix.view.listing.CursorRecyclerAdapter;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(R.menu.menu_main_activity)
@SuppressLint("Registered")
@EActivity(R.layout.ringtone_activity)
public class RingtoneActivity extends PageGridActivity implements
		OnCompletionListener,
		OnErrorListener,
		OnInfoListener,
		OnPreparedListener,
		OnRequestPermissionsResultCallback,
        SetRingtoneDialogFragment.SetRingtoneListener
{
	/**
	 * Provider key for the ringtone; a deep link in onCreate or a RINGTONE_CHANGED broadcast can
	 * replace it.
	 */
	@Extra
	long ringtoneId;

	/**
	 * Matched against the provider's type column when loading, so the same id with a different
	 * source finds a different row or none.
	 */
	@Extra
	String ringtoneSource;

	/**
	 * Picks the analytics category ("collection" sends "Events") and, through shouldShowOffers,
	 * whether offers and payment apply.
	 */
	@Extra
    String origin = "default";
	
	@ViewById(R.id.album_image)
	ImageView logoView;
	
	@ViewById(R.id.set_ringtone_button_container)
	View setRingtoneButtonContainer;

	@ViewById(R.id.upgrade_message)
	View starView;
	
	@ViewById
	View badView;
	
	@ViewById(R.id.prepare_progress)
	ProgressBar loadingBar;

	@ViewById(R.id.set_ringtone_button)
	ImageView actionIcon;
	
	@ViewById(R.id.download_progress)
	ProgressBar actionProgress;

	@ViewById(R.id.play_ringtone_button)
	PlayPauseButton playPauseButton;

	@ViewById(R.id.share_button)
	View shareButton;
	
	/**
	 * Built only from refreshState and onRingtoneReady; released and set to null in onError and
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Kept open on its current row while the screen lives; hasRingtone treats a closed or null
	 * cursor as a signal to query again.
	 */
	RingtoneCursor ringtoneCursor;

	private boolean isPlaying;

	/**
	 * True between prepareAsync and onPrepared; while it holds, a play tap is only recorded in
	 * playWhenReady.
	 */
	private boolean isPreparing;

	/**
	 * Set by a play tap during preparation; while true updatePlayButton shows the loading bar in
	 * place of the button.
	 */
	boolean playWhenReady;

	/**
	 * Set by onPause so that a player finishing preparation in the background does not start
	 * sound.
	 */
	private boolean isPaused;
	
	/**
	 * Recomputed in applyUserType; when true, the action button shows a star and a tap opens
	 * payment instead of downloading.
	 */
	private boolean requiresPayment;

	private GoogleApiClient apiClient;

	/**
	 * Starts the similar-ringtones screen for the given ringtone; a negative request code means no
	 * result comes back to the caller.
	 */
	public static void launch(final Context context, long id, final String type, final String source)
	{
        RingtoneSimilarActivity_.newIntentBuilder(context)
                .setRingtoneId(id)
                .setType(type)
                .setSource(source).startForResult(-1);
	}

    @AfterExtras
    final void afterInject() {
        // A session-wide origin overrides the extra, so every ringtone screen opened in the
        // session reports the same origin.
        if (Session.origin != null) {
            origin = Session.origin;
        }
    }

	@AfterViews
	final void setupViewState() {
		// The list must be set up before the listeners are attached and before refreshState runs.
		setupRecyclerView();
		setupList();
		playPauseButton.setOnClickListener(this::onPlayClick);
		actionIcon.setOnClickListener(this::onSetClick);
		logoView.setOnClickListener(this::onSetClick);
		shareButton.setOnClickListener(this::onShareClick);
	}

	@AfterViews
	final void setupToolbar() {
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
        // refreshState is a @UiThread method, run once the views and their listeners are bound
        handler.post(() -> refreshState(true));
	}

    /**
     * Empty so that only refreshState, which calls the superclass directly, switches between
     * progress and content.
     */
    @Override
    public final void toggleContentViews(boolean showProgress) {
        // handled explicitly
    }

    public void toggleEmptyView(boolean visible) {
        // not used on this screen
    }

    /**
     * Either fills the screen from the local row or, when that row is missing, asks the server
     * once; a second miss (requestFromServer false) closes the screen. For example, a deep link to
     * an id not yet stored runs refreshState(true), then prepareRingtone, then
     * refreshState(false).
     */
    @UiThread
    void refreshState(boolean requestFromServer) {
        if (isFinishing()) {
            return;
        }

        if (hasRingtone()) {
            super.toggleContentViews(false);

            if (ringtoneCursor != null) {
                loadLogo();
                // A row whose ringtone id is zero or negative hides the set-ringtone controls.
                setRingtoneButtonContainer.setVisibility(ringtoneCursor.getRingtoneId() <= 0
                        ? View.INVISIBLE : View.VISIBLE);
                toolbar.setTitle(ringtoneCursor.getStringOrNull("title"));
                toolbar.setSubtitle(ringtoneCursor.getStringOrNull("artist"));
                AnalyticsTracker.sendEvent(
                        "collection".equals(origin) ? "Events" : "ui_action",
                        "view_ringtone",
                        String.format("%s - %s", ringtoneCursor.getStringOrNull("artist"), ringtoneCursor.getStringOrNull("title")));

                // The player is only created here once a row exists, because createPlayer reads
                // the file path and preview URL from the cursor.
                mediaPlayer = createPlayer();
            }
            refreshViews();
            refreshBanner();
            loadPage();
        } else if (requestFromServer) {
            super.toggleContentViews(true);
            prepareRingtone();
        } else {
            finish();
        }
    }
	
	@Background
	void prepareRingtone() {
		// Runs off the UI thread; on success the server data is expected in the provider, so the
		// UI-thread refresh reads it through loadRingtone.
		try {
			app.getApi().fetchRingtone(ringtoneId, ringtoneSource);
            updateRingtoneState();
		} catch (ClientException e) {
			// A client error leaves the progress view showing, because no refresh follows.
			ToastHelper.showLongMessage(this, e.getMessage(), handler);
		}
	}

    @UiThread
    void updateRingtoneState() {
        refreshState(false);
    }

    void refreshViews() {
        updateDownloadState();
        updatePlayButton(false);
    }

    void refreshBanner() {
        resetPurchaseState(purchaseManager);
    }

    /**
     * Starts the similar-ringtones list of this ringtone, on the screens that show it.
     */
    void loadPage() {
        if (isSimilarEnabled()) {
            resetPaging();
            loadFirstPage();
        }
    }

    /**
     * Returns false, so loadPage skips paging unless overridden.
     */
    protected boolean isSimilarEnabled() {
        return false;
    }

    final void clearItems() {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    final void resetPaging() {
        restartLoader();
    }

    final void loadFirstPage() {
        bindList();
    }

	@Override
	protected final void setupList() {
		bindAdapter(createAdapter());
	}

    @Override
    protected final void bindAdapter(final CursorRecyclerAdapter adapter) {
        super.bindAdapter(adapter);
        if (this.adapter != null) {
            // opening a similar ringtone replaces this screen
            this.adapter.setItemClickListener(RingtoneCursorClickListener.create(this));
        }
    }

    /**
     * Wraps the clicked row, opens it through launch with source "similar" and closes this screen.
     */
    static void onRingtoneClicked(RingtoneActivity activity, Cursor cursor) {
        RingtoneCursor item = new RingtoneCursor(cursor);
        launch(activity, item.getRingtoneId(), item.getStringOrNull("type"), "similar");
        activity.finish();
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The client is only connected in onStart and disconnected in onStop, and only for rows
		// with a positive ringtone id.
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(AppIndex.API)
				.build();

        // Deep link parameters, when present with a ringtone_id, replace the launch extras: the id
        // is parsed, the source becomes "external", and a link containing "free" marks the origin
        // as free, which also turns offers off.
        final Map<String, String> params = DeepLinker.getInstance().getLinkParams(this);

        if (params == null || params.get("ringtone_id") == null) {
            return;
        }

        // The link is cleared before parsing, so a bad id is consumed once and only logged.
        DeepLinker.getInstance().clearLink(this);
        try {
            ringtoneId = Long.parseLong(params.get("ringtone_id"));

            ringtoneSource = "external";

            String link = DeepLinker.getInstance().getLink(getIntent());
            if (!TextUtils.isEmpty(link) && link.contains("free")) {
                origin = "free";
            }
        } catch (final Throwable t) {
            Crashlytics.logException(t);
        }

    }

	@Override
    public void onStart() {
        super.onStart();

		// Starts an app-indexing view for the ringtone, titled "artist - title" with a deep-link
		// URI built from the package name and ringtone id.
		if (ringtoneCursor != null && ringtoneCursor.getRingtoneId() > 0) {
            apiClient.connect();
            final Action viewAction = Action.newAction(
					"http://schema.org/ViewAction",
					ringtoneCursor.getStringOrNull("artist") + " - " + ringtoneCursor.getStringOrNull("title"),
					Uri.parse(String.format(
							"android-app://%1$s/http/ringtones.example/ringtone/%2$s",
							getPackageName(),
							String.valueOf(ringtoneCursor.getRingtoneId()))));
			AppIndex.AppIndexApi.start(apiClient, viewAction);
		}
    }

	@Override
    public void onStop() {

		// Builds the same action as onStart so the indexing view started there is ended before
		// disconnecting.
		if (ringtoneCursor != null && ringtoneCursor.getRingtoneId() > 0) {
			final Action viewAction = Action.newAction(
					"http://schema.org/ViewAction",
					ringtoneCursor.getStringOrNull("artist") + " - " + ringtoneCursor.getStringOrNull("title"),
					Uri.parse(String.format(
							"android-app://%1$s/http/ringtones.example/ringtone/%2$s",
							getPackageName(),
							String.valueOf(ringtoneCursor.getRingtoneId()))));
			AppIndex.AppIndexApi.end(apiClient, viewAction);
			apiClient.disconnect();
		}
        super.onStop();
    }

	@Override
	protected Loader<Cursor> createLoader() {
		return null;
	}
	
	@Override
    protected final void applyUserType(ProductCursor productCursor, boolean hasSubscriptions) {
    	super.applyUserType(productCursor, hasSubscriptions);

		// Payment only applies when the purchase manager requires it and the origin allows offers,
		// so "collection" and "free" never require payment.
		requiresPayment = purchaseManager.isPaymentRequired() && shouldShowOffers();
		updateDownloadState();

        if (shouldShowOffers()) purchaseManager.showOffers(this);
    }

    @Override
    protected EndlessScrollLoader createListBinder() {
        return null;
    }

    @Override
    protected CursorRecyclerAdapter createAdapter() {
        return null;
    }

    @Override
    protected String getTrackingName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // The interstitial is requested before the default back handling closes the screen.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
		// Releases native player resources and closes the cursor; both fields are nulled so later
		// callbacks find nothing to use.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (ringtoneCursor != null) {
			ringtoneCursor.close();
			ringtoneCursor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing clears isPlaying, so returning does not resume sound; the user has to press play
		// again.
		isPaused = true;
		if (mediaPlayer != null && isPlaying) {
			isPlaying = false;
			mediaPlayer.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Download state and the button are refreshed because a download may have finished or
		// started while the screen was hidden.
		isPaused = false;
        updateDownloadState();
		updatePlayButton(false);
	}

	@Override
	public final String getScreenName() {
		return "Ringtone screen";
	}

	@Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Request code 3 comes from applySetRingtone and code 2 from the contact option; a denied
		// request does nothing further.
		switch (requestCode) {
            case 3:
				if (PermissionUtils.allGranted(grantResults)) {
					applySetRingtone();
				}
				break;
			case 2:
				if (PermissionUtils.allGranted(grantResults)) {
					pickContact();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The option last chosen in the set dialog (0 to 4), passed to the service as "set_as" once
	 * permissions allow.
	 */
	private int setAsType;
	
	@Override
    public final void onItemSelected(int which) {
        if (hasRingtone()) {
			setAsType = which;
			// Cases 0, 1 and 2 fall through on purpose: each sends only its own event, guarded by
			// which, and then all three share the write-settings check in case 2. On Android M and
			// later without that permission, the settings screen opens with request code 1 and
			// onActivityResult continues the flow.
			switch (which) {
				case 0:
					if (which == 0) AnalyticsTracker.sendEvent("ui_action", "true_set_ringtone", "Default");
				case 1:
					if (which == 1) AnalyticsTracker.sendEvent("ui_action", "true_set_ringtone", "Notification");
				case 2: {
					if (which == 2) AnalyticsTracker.sendEvent("ui_action", "true_set_ringtone", "Alarm");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
						ToastHelper.showLongMessage(this, getString(R.string.allow_modify_system_settings), null);
						startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), 1);
					} else {
						applySetRingtone();
					}
					break;
			}
				// Assigning to a contact needs both contact write and storage read; without them
				// request code 2 is used and the pick resumes in onRequestPermissionsResult.
				case 3:
					if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS) &&
							PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						pickContact();
						DensityUtils.showRateCheck(this);
					} else {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
					}
                    break;
                case 4: {
					// Deletion is left to the service, and the screen closes at once because its
					// row is about to go away.
					AnalyticsTracker.sendEvent("ui_action", "true_set_ringtone", "Delete");
					RingtoneDownloadService_.builder(this)
							.extra("action", "ACTION_REMOVE_RINGTONE")
							.extra("ringtone_id", ringtoneCursor.getId())
							.start();

					finish();

					break;
				}
			}
        }
    }

    /**
     * Setting needs storage read; without it, request code 3 routes back here through
     * onRequestPermissionsResult once it is granted.
     */
    private void applySetRingtone() {
		if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
			} else {
				AnalyticsTracker.sendScreen("virtual_notificationType_selected");
                RingtoneDownloadService_.builder(RingtoneActivity.this)
                        .extra("action", "ACTION_SET_RINGTONE")
                        .extra("ringtone_id", ringtoneCursor.getId())
                        .extra("set_as", setAsType)
                        .start();
			DensityUtils.showRateCheck(RingtoneActivity.this);
			}
	}
	
	/**
	 * The picked contact comes back under request code 9081 and is set in onActivityResult with
	 * set_as 3.
	 */
	private void pickContact() {
		AnalyticsTracker.sendEvent("ui_action", "true_set_ringtone", "Contact");
		AnalyticsTracker.sendScreen("virtual_notificationType_selected");
		try {
			Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(pickContact, 9081);
		} catch (ActivityNotFoundException e) {
			AnalyticsTracker.logException(e, "User hasn't contact app.");
		}
	}
	
    final void closeWithAd() {
        showInterstitial();
        finish();
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Code 9081 is the contact pick, code 4 the sign-in screen, and code 1 the write-settings
    	// screen. For code 1 the permission itself is checked again rather than the result code.
    	if (requestCode == 9081 && resultCode == Activity.RESULT_OK && hasRingtone()) {
			RingtoneDownloadService_.builder(RingtoneActivity.this)
                    .extra("action", "ACTION_SET_RINGTONE")
                    .extra("set_as", 3)
                    .extra("ringtone_id", ringtoneCursor.getId())
					.extra("contact_uri", data.getData())
					.start();
    	} else if (requestCode == 4 && resultCode == RESULT_OK) {
    		// The stored old email is cleared before retrying, otherwise onSetClick would route
    		// back to sign-in.
    		userStore.getOldEmail().put("");
    		onSetClick(null);
    	} else if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
			applySetRingtone();
    	}
    }

    /**
     * True when the provider holds a "user" row with this ringtone id, which is how the screen
     * decides between downloading and setting.
     */
    private boolean isSavedLocally() {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(RingtoneColumns.CONTENT_URI, null,
                "ringtone_id=? AND type=?",
                new String[] { String.valueOf(ringtoneCursor.getRingtoneId()), "user" }, null);
        
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return exists;
    }
    
    private SetRingtoneDialogFragment getDialogFragment() {
        SetRingtoneDialogFragment fragment = (SetRingtoneDialogFragment)
                getSupportFragmentManager().findFragmentByTag("RingtoneActivity");
        if (fragment == null)
            fragment = new SetRingtoneDialogFragment();
        return fragment;
    }
    
    /**
     * Returns null when there is no row. The local file is used when present; otherwise the
     * preview URL is streamed, and a "user" ringtone also starts a background cache copy. If
     * setDataSource fails, the error is logged, isPreparing stays false and the unprepared player
     * is still returned.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer mp = null;
        if (hasRingtone()) {
            mp = new MediaPlayer();
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnInfoListener(this);
            mp.setOnPreparedListener(this);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            String path = ringtoneCursor.getStringOrNull("local_file");
            
            if (TextUtils.isEmpty(path)) {
            	if ("user".equals(ringtoneCursor.getStringOrNull("type"))) {
	            	syncRingtone();
            	}
                path = ringtoneCursor.getStringOrNull("url_mp3_preview");
            }
            
            try {
                mp.setDataSource(path);
                mp.prepareAsync();
                isPreparing = true;
            } catch (Exception e) {
            	AnalyticsTracker.logException(e);
            }
        }
        return mp;
    }

    /**
     * Keeps a copy of the user's own ringtone file on this device.
     */
    @Background
    void syncRingtone() {
        RingtoneDownloadService_.builder(this)
                .extra("action", "ACTION_CACHE_RINGTONE")
                .extra("ringtone_id", ringtoneCursor.getId())
                .start();
    }

    private void showInterstitial() {
        AnalyticsTracker.sendEvent("ad_action", "admob",
                "interstitial.show");
        purchaseManager.showInterstitial();
    }
    
    @Override
    public void onPrepared(MediaPlayer player) {
        // A tap during preparation starts playback now, unless the screen was paused in the
        // meantime.
        isPreparing = false;
        if (playWhenReady) {
        	playWhenReady = false;
        	if (!isPaused) {
                isPlaying = true;
                mediaPlayer.start();
			}
        }
        updatePlayButton(false);
    }
    
    @Override
    public void onCompletion(MediaPlayer player) {
        // Playback loops: reaching the end rewinds to the start and plays again.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        updatePlayButton(true);
    }

	@Override
    public boolean onError(MediaPlayer player, int what, int extra) {

		// The failed player is released before anything else, so the field is null for the rest of
		// this callback.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (hasRingtone()) {
			switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					AnalyticsTracker.sendEvent("ui_errors", "MEDIA_ERROR_UNKNOWN",
                            ringtoneCursor.getStringOrNull("url_mp3"));
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					AnalyticsTracker.sendEvent("ui_errors", "MEDIA_ERROR_SERVER_DIED",
                            ringtoneCursor.getStringOrNull("url_mp3"));
					break;
			}
		}

        // The first failure, while playbackAllowed is false, asks the server to check the
        // ringtone; if that passes, onRingtoneReady sets the flag, reloads the row and builds a
        // new player. A failure after that shows only an error toast.
        if (!playbackAllowed && hasRingtone()) {
            saveRingtone(ringtoneCursor.getId(),
                    ringtoneCursor.getRingtoneId(),
                    ringtoneCursor.getSongId(), ringtoneCursor.getStringOrNull("artist"),
                    ringtoneCursor.getStringOrNull("title"));
        } else {
            ToastHelper.showDefaultError(this, handler);
        }

        return false;

    }

    boolean playbackAllowed;

    /**
     * Off the UI thread; only the row id and song id are sent to the server check.
     */
    @Background
    void saveRingtone(long ringtoneId,
                             long ringtoneVersion, long songId, String artistName, String songTitle) {
        try {
            if (app.getApi().checkRingtone(ringtoneId, songId)) {
                onRingtoneReady();
            } else {
                ToastHelper.showDefaultError(this, handler);
            }
        } catch (ClientException e) {
            e.printStackTrace();
            ToastHelper.showDefaultError(this, handler);
        }
    }

    @UiThread
    void onRingtoneReady() {
        // Set before the new player is built, so a further error goes straight to the toast
        // instead of checking again.
        playbackAllowed = true;
        loadRingtone();
        mediaPlayer = createPlayer();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * While preparing, only intent is recorded; otherwise the tap toggles between start and pause.
     * The button is refreshed either way.
     */
    public void onPlayClick(View view) {
        if (isPreparing) {
        	playWhenReady = true;
        } else if (mediaPlayer != null) {
            if (isPlaying) {
                isPlaying = false;
                mediaPlayer.pause();
            } else {
                isPlaying = true;
                mediaPlayer.start();
            }
        }

        updatePlayButton(true);
    }

    public void onSetClick(View view) {
        // Checked in order: a stored old email sends the user to sign-in (result 4), a required
        // payment opens payment, a ringtone not saved locally starts a download unless one is
        // already running, and a saved one opens the set dialog.
        if (hasRingtone()) {
            String email = userStore.getOldEmail().get();
            if (!TextUtils.isEmpty(email)) {
                AuthActivity_.intent(this).startForResult(4);
            } else if (requiresPayment) {
            	AnalyticsTracker.sendScreen("click_star");
            	PaymentActivity.start(this, "set");
            } else if (!isSavedLocally()) {
                if (!ringtoneCursor.isDownloading()) {
					RingtoneDownloadService_.builder(this)
							.extra("action", "ACTION_DOWNLOAD_RINGTONE")
							.extra("ringtone_id", ringtoneCursor.getId())
							.extra("source", origin)
							.start();

					AnalyticsTracker.sendScreen("virtual_download_ringtone");
					AnalyticsTracker.sendEvent(
							"collection".equals(origin) ? "Events" : "ui_action",
							"set_ringtone", "Favorite");
				}
            } else {
                AnalyticsTracker
                        .sendScreen("virtual_set_ringtone_press");
                AnalyticsTracker.sendEvent("ui_action", "press_set_ringtone", null);

                // The tag check keeps a second tap from stacking another dialog.
                if (getSupportFragmentManager().findFragmentByTag("RingtoneActivity") == null) {
                    getDialogFragment().show(getSupportFragmentManager(),
                            "RingtoneActivity");
                }
            }
        }
    }

    @Receiver(actions = Constants.RECEIVER_DOWNLOAD_FINISHED)
    void onRingtoneDownloaded(Intent intent) {
        // Broadcasts for other ringtones are ignored; the default -1 does not match any positive
        // id.
        if (intent.getLongExtra("ringtone_id", -1) == ringtoneId) {
            // A container value of "set" opens the set dialog straight after download; any other
            // value, or none, only shows a toast.
            String action = app.getContainer().getString("download_action");
            if (action != null && action.equals("set")) {
                showSetDialog();
            } else {
                ToastHelper.showMessage(RingtoneActivity.this,
                        getString(R.string.toast_set_ringtone), handler);
            }
        }
    }

    @UiThread
    void showSetDialog() {
        // No dialog is shown if one is already open or the activity is closing.
        if (getSupportFragmentManager().findFragmentByTag("RingtoneActivity") == null) {
            if (!isFinishing()) {
                DensityUtils.showDialogSafely(
                        getSupportFragmentManager(),
                        getDialogFragment(),
                        "RingtoneActivity");
            }
        }
    }

    /**
     * && binds tighter than ||, so an open cursor is reused and only a null or closed one triggers
     * a new query.
     */
    private boolean hasRingtone() {
        return ringtoneCursor != null && !ringtoneCursor.isClosed()
                || loadRingtone();
    }

    /**
     * Always closes the old cursor first. It queries by ringtone id and source type and returns
     * true with the cursor on the first matching row; with no match the field is left null.
     */
    final boolean loadRingtone() {
    	if (ringtoneCursor != null) {
    		ringtoneCursor.close();
    		ringtoneCursor = null;
    	}

    	ringtoneCursor = new RingtoneSelection()
    		.whereRingtoneId(ringtoneId).whereTypedId()
    		.whereType(ringtoneSource)
    		.query(getContentResolver(), null);

    	if (!ringtoneCursor.moveToNext()) {
    		ringtoneCursor.close();
    		ringtoneCursor = null;
    		return false;
    	}

    	return true;
    }

    @UiThread
    protected void onRingtoneChanged() {
        // doing nothing - empty implementation
    }

    /**
     * isClick is passed on to the button's checked state. Checked means the play state, and
     * unchecked is used while sound is playing.
     */
    private void updatePlayButton(boolean isClick) {
    	if (playWhenReady) {
            loadingBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
    	} else {
            loadingBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);

            if (mediaPlayer != null && isPlaying) {
                playPauseButton.setUnchecked(isClick);
                playPauseButton.setContentDescription(getString(R.string.description_pause));
            } else {
                playPauseButton.setChecked(isClick);
                playPauseButton.setContentDescription(getString(R.string.description_play));
            }
		}
	}

    /**
     * Three states: a running download shows progress in place of the action; a required payment
     * shows the star and the upgrade message; otherwise the icon reflects whether the ringtone is
     * saved locally.
     */
    @UiThread
    void updateDownloadState() {
        if (hasRingtone())
            if (ringtoneCursor.isDownloading()) {
                setActionsEnabled(false);
                starView.setVisibility(View.INVISIBLE);
            } else {

                setActionsEnabled(true);

                if (requiresPayment) {
                    actionIcon.setImageResource(R.drawable.star);

                    starView.setVisibility(View.VISIBLE);
                } else {
                    setLiked(isSavedLocally());

                    starView.setVisibility(View.INVISIBLE);
                }
            }
    }

    /**
     * While a download runs its progress stands in place of the action button.
     */
    @UiThread
    void setActionsEnabled(boolean enable) {
        actionIcon.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        actionProgress.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A ringtone the user keeps (saved locally) is set with the action button, others downloaded.
     */
    @UiThread
    void setLiked(boolean liked) {
        actionIcon.setImageResource(liked
                ? R.drawable.ic_adjust_black_48dp
                : R.drawable.ic_get_app_black_48dp);

        actionIcon.setContentDescription(liked
                ? getString(R.string.description_set_ringtone)
                : getString(R.string.description_download));
    }

	/**
	 * Absolute paths become file URIs, so "/sdcard/a.jpg" loads as "file:/sdcard/a.jpg". Without a
	 * logo, a placeholder is shown centered on a solid color.
	 */
	private void loadLogo() {
		final String logo = ringtoneCursor.getStringOrNull("logo");
		
		if (!TextUtils.isEmpty(logo)) {
            String logoUrl = logo;
            if (logoUrl.startsWith("/")) {
                logoUrl = "file:" + logoUrl;
            }
            logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(logoUrl, logoView, false, ringtoneCursor.isLogo(), R.drawable.background_placeholder);
		} else {
			logoView.setBackgroundColor(getResources().getColor(R.color.deep_orange_300));
			logoView.setScaleType(ImageView.ScaleType.CENTER);
			logoView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
		}
	}

	@Receiver(actions = Constants.RECEIVER_RINGTONE_CHANGED)
	final void onRingtoneUploaded(final Intent intent) {
        // Moves the screen from old_id to new_id and reloads; broadcasts without old_id default to
        // 0 and match only an id of 0.
        if (ringtoneId == intent.getLongExtra("old_id", 0)) {
            ringtoneId = intent.getLongExtra("new_id", 0);
            refreshRecents();
            onRingtoneChanged();
        }
	}

	@Override
	protected void refreshRecents() {
		loadRingtone();
		if (ringtoneCursor != null) {
			bindRingtone();
		}
	}

	/**
	 * Visibility follows the field ringtoneId here rather than the cursor's ringtone id as in
	 * refreshState.
	 */
	protected void bindRingtone() {
            setRingtoneButtonContainer.setVisibility(ringtoneId <= 0
                    ? View.INVISIBLE : View.VISIBLE);
			loadLogo();
			updateDownloadState();
	}

	@Override
	protected final void resetPurchaseState(final BannerManager m) {
		// The banner is loaded with the ringtone's artist and title; nothing loads without a row.
		if (hasRingtone()) {
			m.loadBanner(this, 
                    ringtoneCursor.getStringOrNull("artist"),
                    ringtoneCursor.getStringOrNull("title"));
		}
	}

	/**
	 * Blocks repeat share taps until the container callback clears it.
	 */
	boolean shareInProgress;

	public void onShareClick(final View sender) {
		if (hasRingtone() && !shareInProgress) {
			// MessageFormat treats a single quote as a quoting character, so each one is doubled
			// to stay literal: "It's {0}" becomes "It''s {0}" and formats back to "It's ...".
			String template = getString(R.string.share_body).replaceAll("'",
					"''");
			final String message = MessageFormat.format(
					template,
					String.format(
							"%s - %s",
							ringtoneCursor.getStringOrNull("artist"),
							ringtoneCursor.getStringOrNull("title")),
					ringtoneCursor.getStringOrNull("url_short"));
			shareInProgress = true;
			app.loadContainer(RingtoneContainerListener.create(this, message));
		}
	}

	/**
	 * Clears the share guard. Depending on the container flag, it opens either the tracked share
	 * dialog or the system chooser with a plain-text send intent.
	 */
	static void onContainerLoaded(RingtoneActivity activity, String message, Container container) {
		activity.shareInProgress = false;
		if (container.getBoolean("share_dialog_with_tracking")) {
			DensityUtils.showShareDialog(activity, message);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.audiko_is_amazing));
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
		}
		AnalyticsTracker.sendEvent("ui_action", "button_press", "android-share-click");
	}

	@Override
	protected final boolean shouldShowOffers()
	{
		// Offers are shown for every origin except "collection" and "free".
		return !"collection".equals(origin) && !"free".equals(origin);
	}
}
