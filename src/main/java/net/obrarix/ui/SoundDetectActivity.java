/*
 * Drives a listen-and-match cycle with the recognition SDK, then pages ringtone results for the
 * matched song. startRecognition holds a screen-dim wake lock, clears earlier "detect_search" rows
 * and the adapter, registers recognitionCallback, forces a match and arms a 30-second watchdog on
 * timeoutHandler. A match stores "artist title" in recognizedSong and calls bindList, whose
 * fetchPage queries the repository and resizes the header; failure, a forced session ending
 * without a match, or the watchdog lead to onRecognitionFailed. Each SDK callback and onPause
 * cancel the watchdog and release the wake lock.
 */
package net.obrarix.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.DiscoveryCallback;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.parser.MatchProvider;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.provider.AudikoProvider;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.RecordView;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

/**
 * Recognizes a song from the microphone with the ElraRio SDK, then lists ringtones matching "artist
 * title" from rows typed "detect_search".
 */
public class SoundDetectActivity extends PageGridActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    protected ViewGroup unlockContainer;
    RecordView recordView;
    /**
     * True once a match has been taken for the current listen; it blocks a second onSongMatched
     * and the forced-session failure report. Only the record view's click handler resets it before
     * a new listen.
     */
    boolean matchFound;
    /**
     * Holds "artist title" from the last match, or null while a listen runs; fetchPage returns 0
     * without querying while it is empty.
     */
    String recognizedSong;
    /**
     * The SDK callbacks and onPause release and null it, so they never release the same lock
     * twice.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; it
     * carries the 30-second watchdog and is also passed to the toast helper.
     */
    Handler timeoutHandler = new Handler();
    DiscoveryCallback recognitionCallback = new DiscoveryCallback() {
        @Override
        public void onSessionEnded(SessionType type) {
            Log.d("!!!!!!!!!", "Session ended : " + type);
            timeoutHandler.removeCallbacksAndMessages(null);
            // Only a forced session that ends without a match counts as a failure here; other
            // session types end silently.
            if (type == SessionType.FORCED && !matchFound)
                onRecognitionFailed();
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        @Override
        public void onMatch(SessionType type, MatchProvider provider) {
            Log.d("!!!!!!!!!", "On Match : " + type);
            timeoutHandler.removeCallbacksAndMessages(null);
            // A match is used only if none was taken yet and the provider carries a music match;
            // later or empty matches still cancel the watchdog and release the lock.
            if (!matchFound && provider.getMusicMatch() != null) {
                matchFound = true;
                onSongMatched(provider.getMusicMatch().getArtist(), provider.getMusicMatch().getTitle());
            }
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        @Override
        public void onFailure(SessionType type, FailureType failureType) {
            Log.d("!!!!!!!!!", "On Failure : " + type);
            timeoutHandler.removeCallbacksAndMessages(null);
            // Failures are reported whatever the value of matchFound.
            onRecognitionFailed();
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    };
    PopupWindow popupWindow;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the listen: the record view stops, the lock and watchdog go, and
        // the callback is detached before cancelMatching so later session events do not reach this
        // activity.
        recordView.setRecording(false);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        ElrarioSDK.getInstance().setCallback(SoundDetectActivity.this, null);
        ElrarioSDK.getInstance().cancelMatching();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermissions call made by the record view's click
        // handler; if any permission is denied, nothing happens.
        if (requestCode == 1) {
            if (PermissionUtils.allGranted(grantResults)) {
                startRecognition();
            }
        }
    }

    final void setupToolbar() {
        toolbar.setTitle(R.string.recognize_song);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        // Clears rows left by an earlier visit so the list opens empty.
        new RingtoneSelection()
                .whereType("detect_search")
                .delete(getContentResolver());

        // the own override is a no-op, so the parent's version is called directly
        super.toggleContentViews(false);
    }

    void startRecognition() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Starting a listen switches the popup tip preference off, so showPopup skips the tip on
        // later visits.
        if (productRepository.getDisplayPopupTip().get()) {
            productRepository.getDisplayPopupTip().put(false);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A lock still held from an earlier listen is released before the field is replaced.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // An earlier listen's watchdog would otherwise cut this one short.
        timeoutHandler.removeCallbacksAndMessages(null);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the listen runs.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "!!!!!!!!!");
        wakeLock.acquire();
        // The header fills its parent while listening; fetchPage shrinks it back to WRAP_CONTENT
        // when the first page has results.
        setHeaderHeight(true);
        RingtoneSelection where = new RingtoneSelection().whereType("detect_search");
        // Old results are deleted and the adapter emptied before listening, and recognizedSong is
        // reset so fetchPage stays idle until a new match arrives.
        getContentResolver().delete(AudikoProvider.buildUri(RingtoneColumns.CONTENT_URI, false), where.getSelection(), where.getSelectionArgs());
        getAdapter().swapCursor(null);
        recognizedSong = null;
        recordView.setRecording(true);

        Log.d("!!!!!!!!!", "Initialize ElraRio");
        // The SDK is set up again on every listen with the application instance, then given the
        // callback before forceMatching starts.
        ElrarioSDK.getInstance().setup(AudikoApp_.getInstance(), null);

        Log.d("!!!!!!!!!", "Set callback");
        ElrarioSDK.getInstance().setCallback(this, recognitionCallback);

        Log.d("!!!!!!!!!", "Start Force matching");
        ElrarioSDK.getInstance().forceMatching();
        // The watchdog fires after 30 * 1000 = 30000 ms unless a callback or onPause removed it
        // first; it cancels matching, reports failure and logs a non-fatal exception to
        // Crashlytics.
        timeoutHandler.postDelayed(() -> {
            Log.d("!!!!!!!!!", "Force cancel matching because 30 seconds passed");
            ElrarioSDK.getInstance().cancelMatching();
            onRecognitionFailed();
            com.crashlytics.android.Crashlytics.logException(new Exception("ElraRio cancelled after 30 seconds."));
        }, 30 * 1000);
    }

    void resetRecordView(boolean isReset) {
        // isReset true keeps the header full height; false lets it wrap its content so the list
        // has room.
        setHeaderHeight(isReset);
        recordView.setRecording(false);
    }

    private void setHeaderHeight(boolean isReset) {
        header.getLayoutParams().height = isReset ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {

            @Override
            protected int fetchPage(int page) throws ClientException {
                // While recognizedSong is empty, every page returns 0 without a repository call or
                // analytics event.
                int count = 0;
                if (!TextUtils.isEmpty(recognizedSong)) {
                    AnalyticsTracker.sendEvent("scroll", "depth", getScreenName(), Long.valueOf((page + 20) / 20));
                    // The third argument is true only for page 0.
                    count = app.getRepository().searchByRecognition(recognizedSong, page, page == 0);
                    // Outcomes are reported only for page 0: results log Success, while no results
                    // log Success_no_ringtone and show a toast.
                    if (count > 0 && page == 0) {
                        AnalyticsTracker.sendEvent("Recognize", "Success", recognizedSong);
                    } else if (count == 0 && page == 0) {
                        AnalyticsTracker.sendEvent("Recognize", "Success_no_ringtone", recognizedSong);
                        Log.d("!!!!!!!!!", "Can't find song : " + recognizedSong);
                        ToastHelper.showLongMessage(SoundDetectActivity.this, getString(R.string.error_cant_find_song), timeoutHandler);
                    }

                    if (page == 0) {
                        // Example: a first page of 12 rows calls resetRecordView(false) and
                        // shrinks the header; a first page of 0 rows calls resetRecordView(true)
                        // and the header stays full height.
                        resetRecordView(count == 0);
                    }
                }
                return count;
            }

            @Override
            protected void onLoadError(ClientException e) {
                // toggleContentViews is a no-op in this class, so only the toast makes the error
                // visible.
                toggleContentViews(false);
                ToastHelper.showLongMessage(SoundDetectActivity.this, e.getMessage(), timeoutHandler);
            }
        };
    }

    final void showPopup() {
        //check if is set up to show popup tip
        if (productRepository.getDisplayPopupTip().get()) {
            View view = LayoutInflater.from(SoundDetectActivity.this).inflate(R.layout.sound_detect_popup, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tip appears after a 1000 ms delay, and only if recording has not started and the
            // activity is not finishing.
            header.postDelayed(() -> {
                if (!recordView.isRecording()) {
                    // Centres the popup and lifts it above the record view: with a 600 px wide,
                    // 200 px tall view and popup_width 400 px, x = (600 - 400) / 2 = 100 and y =
                    // 350, so the popup's top sits 150 px above the view's top.
                    int x = (int) ((recordView.getWidth() - getResources().getDimension(R.dimen.popup_width)) / 2.0F);
                    int y = (int) (recordView.getHeight() * 1.75);
                    if (!isFinishing()) {
                        popupWindow.showAsDropDown(recordView, x, -y);
                    }
                }
            }, 1000);
        }
    }

    void onSongMatched(String artist, String title) {
        // Joined with one space: artist "A" and title "B" give "A B", which fetchPage passes to
        // searchByRecognition.
        recognizedSong = artist + " " + title;
        bindList();
    }

    void onRecognitionFailed() {
        // Called from the failure callback, forced sessions without a match and the watchdog; it
        // logs the failure, stops the record view and shows a long toast.
        AnalyticsTracker.sendEvent("Recognize", "Failed", null);
        recordView.setRecording(false);
        ToastHelper.showLongMessage(SoundDetectActivity.this, getString(R.string.error_cant_recognize), null);
    }

    @Override
    protected final String getTrackingName() {
        return "detect_sound";
    }

    @Override
    final void closeActivity() {
        finish();
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this);
    }

    @Override
    protected final Loader<Cursor> createLoader() {
        // Loads rows typed "detect_search", oldest update first; these are the rows
        // startRecognition and setupToolbar delete.
        RingtoneSelection where = new RingtoneSelection()
                .whereType("detect_search");

        return new CursorLoader(this,
                RingtoneColumns.CONTENT_URI,
                null,
                where.getSelection(),
                where.getSelectionArgs(),
                "update_at ASC"
        );
    }

    @Override
    protected final void applyUserType(ProductCursor productCursor, boolean isUnlocked) {
        super.applyUserType(productCursor, isUnlocked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLoader(51424);
        // The SDK callback is detached and a showing tip popup dismissed, so neither outlives the
        // activity.
        ElrarioSDK.getInstance().setCallback(this, null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Final and empty, so calls from the base class and from onLoadError leave the views
     * unchanged; setupToolbar reaches the parent's version through super.
     */
    @Override
    public final void toggleContentViews(boolean showProgress) {
        // no op
    }
}
