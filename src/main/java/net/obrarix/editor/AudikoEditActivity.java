/*
 * Lets the user cut a 4 to 30 second ringtone from an audio file shown as a scrollable, zoomable
 * waveform with start and end markers. setupWaveform must run before loading ends, since
 * onSoundFileLoaded reads the density it stores. loadFile prepares a MediaPlayer and decodes a
 * SoundFile on a background thread, then posts onSoundFileLoaded to the UI thread, which places
 * the first selection and starts looped playback. Drags, flings, marker moves and zoom animations
 * all change the shared startMs, endMs and scrollOffset through shiftSelection and clampSelection,
 * and updateDisplay advances every animation, positions the markers and applies fade volumes once
 * per pass. saveRingtone writes the selected frames to a new file, stores a ringtone row, starts
 * the upload service and opens the ringtone screen.
 */
package net.obrarix.editor;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.github.valvoto.animatedicons.PlayPauseButton;

import java.io.File;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.editor.sound.SoundFile;
import net.obrarix.helper.DensityUtils;
import net.obrarix.helper.UpdateTimes;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.ui.BaseActivity;
import net.obrarix.ui.RingtoneActivity;
import net.obrarix.view.MarkerAnimation;

public class AudikoEditActivity extends BaseActivity implements MarkerView.Listener, WaveformView.Listener {

    public static String CLASS_TAG = "AudikoEditActivity";
    /**
     * Built with no looper argument, so it posts to the thread that created the activity; the
     * loading thread and the edge-scroll repeats use it to get back to that thread.
     */
    Handler uiHandler = new Handler();
    WaveformView waveform;
    MarkerView startMarker;
    MarkerView endMarker;
    PlayPauseButton playPauseButton;
    SwitchCompat fadeInSwitch;
    SwitchCompat fadeOutSwitch;
    /**
     * Set by loadFile and cleared when the progress dialog is cancelled; the decode progress
     * listener returns it.
     */
    boolean isLoading;
    File audioFile;
    SoundFile soundFile;
    /**
     * Selection bounds in track milliseconds. clampSelection keeps them inside 0..maxEndMs and
     * 4000 to 30000 ms apart, unless the track itself is shorter than 4000 ms.
     */
    int startMs;
    int endMs;
    ProgressDialog progressDialog;
    MediaPlayer mediaPlayer;
    private String fileExtension;
    /**
     * 20 dp in pixels, added to a marker's width and height while it is pressed.
     */
    private float markerOffsetPx;
    /**
     * Selection at the start of a drag, so each drag step is applied to these originals using the
     * total finger movement, not added to the last step.
     */
    private int savedStartMs;
    private int savedEndMs;
    boolean isScrolling;
    private float scrollStartX;
    private int scrollStartOffset;
    /**
     * Integer.MIN_VALUE means no centering animation is running; otherwise it is the per-step
     * scroll in ms used by advanceScrollAnimation.
     */
    private int flingVelocity = Integer.MIN_VALUE;
    /**
     * Set once a drag moves more than ten times the waveform's default scale in pixels;
     * onScrollEnd uses it to tell a tap from a drag.
     */
    private boolean hasDragged = false;
    /**
     * Set when a drag pauses playback; playback resumes at startMs when the drag or the fling
     * after it ends.
     */
    private boolean pendingSeek = false;
    /**
     * Pixel velocity of the current fling, negated so a left swipe moves forward in the track;
     * updateDisplay decays it by 80 per pass.
     */
    float scrollVelocity;
    // 1, 2: zoom around the end marker; 3, 4: zoom around the start marker
    int scrollMode;
    /**
     * Current zoom, moved in 0.5 steps between the waveform's default scale and twice that.
     */
    private float zoomScale;
    private int stepCount;
    private float lastMarkerX;
    /**
     * Track length in ms from the waveform; 0 until the sound file is loaded.
     */
    int maxEndMs;
    int markerWidth;
    int markerHeight;
    private boolean isPlaying = false;
    /**
     * Keeps at most one delayed edge-scroll step pending for a held marker.
     */
    boolean isMarkerBusy = false;
    /**
     * Track position in ms of the view's scroll, never negative after clampSelection.
     */
    private int scrollOffset;
    float density;
    String artistName;
    long contentId;
    String songTitle;
    String artist;
    String album;
    /**
     * Time of the last progress bar update, used to limit updates to one per 100 ms.
     */
    long lastProgressTime;
    String filePath;

    /**
     * Runs on the UI thread once decoding succeeds. The side padding is chosen so a 30-second
     * selection fills the view: with 40000 visible ms it is the pixel width of 5000 ms. A track
     * shorter than the view is centered instead. clampSelection(0, 0, 30000) selects the first 30
     * s, or the whole track if shorter; a 10 s track gives 0 to 10000.
     */
    private void onSoundFileLoaded() {
        waveform.setSoundFile(soundFile);
        waveform.setDensity(density);
        int measuredWidth = waveform.getMeasuredWidth();
        int visibleMillis = waveform.pixelsToMillis(measuredWidth);
        float sidePadding = waveform.millisToPixels((visibleMillis - 30000) / 2);
        maxEndMs = waveform.getDurationMillis();
        // short tracks are centered in the view
        float padding = maxEndMs < visibleMillis ? waveform.millisToPixels((visibleMillis - maxEndMs) / 2) : sidePadding;
        waveform.setSidePadding(padding);
        isScrolling = false;
        scrollVelocity = 0.0f;
        endMarker.setVisibility(View.VISIBLE);
        startMarker.setVisibility(View.VISIBLE);
        // Marker touch listeners are attached only now, so zoom modes cannot start before a track
        // is shown.
        startMarker.setOnTouchListener(this::onStartMarkerTouch);
        endMarker.setOnTouchListener(this::onEndMarkerTouch);
        // The marker's unpressed size, used as the target when animateMarkerOut shrinks it.
        markerWidth = startMarker.getMeasuredWidth();
        markerHeight = startMarker.getMeasuredHeight();
        clampSelection(0, 0, 30000);
        startPlayback(startMs);
    }

    final void setupToolbar() {
        // Must be set before a marker is pressed, since animateMarkerIn adds it to the marker
        // size.
        markerOffsetPx = DensityUtils.dpToPx(20.0f, this);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(artistName + " - " + songTitle);
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after release so updateDisplay and startPlayback, which both check
        // for null, never touch a released player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public final void onWaveformUpdate() {
        if (scrollVelocity != 0) {
            updateDisplay();
            waveform.invalidate();
        } else if (!isPlaying && !isScrolling) {
            updateDisplay();
            waveform.invalidate();
        } else if (!isPlaying && scrollMode != 0) {
            updateDisplay();
            waveform.invalidate();
        } else if (!isPlaying && flingVelocity != Integer.MIN_VALUE) {
            updateDisplay();
            waveform.invalidate();
        } else if (isPlaying) {
            updateDisplay();
            waveform.invalidate();
        }
    }

    @Override
    public final void onScrollStart(float x) {
        isScrolling = true;
        scrollStartX = x;
        scrollStartOffset = scrollOffset;
        savedStartMs = startMs;
        savedEndMs = endMs;
    }

    @Override
    public final void onScrollDrag(float x) {
        // Drags are ignored while a zoom or centering animation runs, so the two do not fight over
        // scrollOffset.
        if (scrollMode == 0 && flingVelocity == Integer.MIN_VALUE) {
            if (isPlaying) {
                pausePlayback();
                pendingSeek = true;
            }

            // Dragging left (x below scrollStartX) gives a positive delta and moves the view and
            // both markers later in the track, so the selection slides with the waveform.
            int deltaMs = waveform.pixelsToMillis(scrollStartX - x);
            shiftSelection(scrollStartOffset, savedStartMs, savedEndMs, deltaMs);

            updateDisplay();
            if (Math.abs(x - scrollStartX) > waveform.getDefaultScale() * 10.0f) {
                hasDragged = true;
            }

            if (!isPlaying) {
                waveform.invalidate();
            }
        }
    }

    // Moves the view and the given markers by deltaMs, keeping the view inside the track bounds.
    private void shiftSelection(Integer scrollOffset, Integer startMs, Integer endMs, Integer deltaMs) {
        Integer shiftedStartMs = startMs;
        Integer shiftedEndMs = endMs;
        Integer shiftedOffset = scrollOffset + deltaMs;
        if (shiftedStartMs != null) {
            shiftedStartMs += deltaMs;
        }
        if (shiftedEndMs != null) {
            shiftedEndMs += deltaMs;
        }

        if (deltaMs != null) {
            int visibleMillis = waveform.pixelsToMillis(waveform.getMeasuredWidth());
            if (shiftedOffset < 0) {
                int diff = shiftedOffset;
                if (shiftedStartMs != null) {
                    shiftedStartMs -= diff;
                }
                if (shiftedEndMs != null) {
                    shiftedEndMs -= diff;
                }
            } else if (shiftedOffset + visibleMillis >= maxEndMs + waveform.getPadding() * 2) {
                int diff = shiftedOffset + visibleMillis - (maxEndMs + waveform.getPadding() * 2);
                shiftedOffset -= diff;
                if (shiftedOffset < 0) {
                    diff = deltaMs;
                }
                if (shiftedStartMs != null) {
                    shiftedStartMs -= diff;
                }
                if (shiftedEndMs != null) {
                    shiftedEndMs -= diff;
                }
            }
        }

        clampSelection(shiftedOffset, shiftedStartMs, shiftedEndMs);
    }

    // Keeps the selection between 4 and 30 seconds long and inside the track.
    final void clampSelection(Integer scrollOffset, Integer startMs, Integer endMs) {
        Integer clampedStartMs = startMs;
        Integer clampedEndMs = endMs;
        if (clampedStartMs != null) {
            if (this.endMs - clampedStartMs > 30000) {
                this.endMs = clampedStartMs + 30000;
            }
            if (this.endMs - clampedStartMs < 4000) {
                this.endMs = clampedStartMs + 4000;
                if (this.endMs > maxEndMs) {
                    this.endMs = maxEndMs;
                    clampedStartMs = this.endMs - 4000;
                }
            }
            this.startMs = clampedStartMs;
        }
        if (clampedEndMs != null) {
            if (clampedEndMs - this.startMs > 30000) {
                this.startMs = clampedEndMs - 30000;
            }
            if (clampedEndMs - this.startMs < 4000) {
                this.startMs = clampedEndMs - 4000;
                if (this.startMs < 0) {
                    this.startMs = 0;
                    clampedEndMs = this.startMs + 4000;
                }
            }
            this.endMs = clampedEndMs;
        }

        if (this.startMs < 0) {
            this.startMs = 0;
        }
        if (this.endMs > maxEndMs) {
            this.endMs = maxEndMs;
        }

        if (scrollOffset != null) {
            this.scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
        }
        waveform.setScrollX(waveform.millisToPixels(this.scrollOffset));
        waveform.setStartX(waveform.millisToPixels(this.startMs));
        waveform.setEndX(waveform.millisToPixels(this.endMs));
    }

    /**
     * Converts the press point's distance from the waveform's center offset into the track
     * position under the finger. A tap before the selection plays from startMs. A tap after it
     * plays the last two seconds: with 10000..40000 selected, a tap at 45000 plays from 38000. A
     * tap inside plays from there, and a tap exactly on a bound does nothing.
     */
    @Override
    public final void onScrollEnd() {
        isScrolling = false;
        float offsetMs = waveform.getCenterOffset();
        int xOffset = waveform.pixelsToMillis(scrollStartX - offsetMs);
        int newOffset = scrollStartOffset + xOffset;
        if (hasDragged && pendingSeek) {
            startPlayback(startMs);
            pendingSeek = false;
        } else if (newOffset < startMs && !hasDragged) {
            startPlayback(startMs);
        } else if (newOffset > endMs && !hasDragged) {
            startPlayback(endMs - 2000);
        } else if (newOffset > startMs && newOffset < endMs && !hasDragged) {
            startPlayback(newOffset);
        }
        hasDragged = false;
    }

    @Override
    public final void onFling(float velocity) {
        isScrolling = false;
        // updateDisplay applies this while isScrolling is false. A fling of -2400 gives 2400,
        // shifting by the ms width of 80 px on the first pass, then 2320, and so on, until it
        // reaches 80 or less and stops.
        scrollVelocity = -velocity;
        updateDisplay();
        waveform.invalidate();
    }

    @Override
    public final void onMarkerPressed(float x) {
        scrollVelocity = 0;
        // Marks the marker as held; continueMarkerScroll keeps repeating only while this stays
        // true, and it stops updateDisplay's fling decay.
        isScrolling = true;
        lastMarkerX = x;
    }

    @Override
    public final void onMarkerMoved(MarkerView view, float x) {
        // x of -1 comes from continueMarkerScroll: the delta stays 0 and the edge checks below run
        // again to scroll one more step. A real drag with no whole-millisecond change returns
        // early.
        if (scrollMode == 0 && flingVelocity == Integer.MIN_VALUE) {
            int deltaMs = 0;
            if (x >= 0.0f) {
                deltaMs = waveform.pixelsToMillis(x - lastMarkerX);
                lastMarkerX = x;
                if (deltaMs == 0) {
                    return;
                }
            }

            Integer startMs = null;
            Integer endMs = null;
            int offsetMs = waveform.pixelsToMillis(waveform.getCenterOffset());
            int visibleMillis = waveform.pixelsToMillis(waveform.getMeasuredWidth());
            if (view.equals(startMarker)) {
                int newStartMs = clampPosition(deltaMs + this.startMs);
                // startDistance below offsetMs means the new position is before the scroll
                // position, and endDistance below offsetMs means it is within twice offsetMs of
                // the view's right end. Either way the view scrolls 300 ms that way, taking the
                // marker with it. Otherwise only this bound changes, with the other left null.
                int startDistance = newStartMs - scrollOffset + offsetMs;
                int endDistance = visibleMillis - (newStartMs - scrollOffset + offsetMs);
                if (startDistance < offsetMs) {
                    moveMarker(view, newStartMs, null, -300);
                } else if (endDistance < offsetMs) {
                    moveMarker(view, newStartMs, null, 300);
                } else {
                    startMs = newStartMs;
                    clampSelection(null, startMs, endMs);
                }
            } else if (view.equals(endMarker)) {
                int newEndMs = clampPosition(deltaMs + this.endMs);
                int startDistance = newEndMs - scrollOffset + offsetMs;
                int endDistance = visibleMillis - (newEndMs - scrollOffset + offsetMs);
                if (startDistance < offsetMs) {
                    moveMarker(view, null, newEndMs, -300);
                } else if (endDistance < offsetMs) {
                    moveMarker(view, null, newEndMs, 300);
                } else {
                    endMs = newEndMs;
                    clampSelection(null, startMs, endMs);
                }
            } else {
                throw new IllegalArgumentException("marker");
            }

            updateDisplay();
            if (!isPlaying) {
                waveform.invalidate();
            }
        }
    }

    // Scrolls the view while a marker is held near an edge; repeats until the marker leaves the edge.
    private void moveMarker(MarkerView view, Integer startMs, Integer endMs, Integer deltaMs) {
        if (!isMarkerBusy) {
            if (startMs == null && this.endMs + deltaMs - this.startMs >= 30000) {
                this.endMs = this.startMs + 30000;
            } else {
                isMarkerBusy = true;
                shiftSelection(scrollOffset, startMs, endMs, deltaMs);
                uiHandler.postDelayed(() -> continueMarkerScroll(view), 20);
            }
        }
    }

    private void continueMarkerScroll(MarkerView view) {
        // Cleared first so the next step can be scheduled. The start marker sits left of its
        // position, so its right edge is tested, while the end marker's left edge is tested; if
        // either is still within the center offset of a view edge, another step runs.
        isMarkerBusy = false;
        if (isScrolling) {
            float centerOffset = waveform.getCenterOffset();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (params != null) {
                if (view == startMarker && (params.leftMargin + params.width <= centerOffset
                        || params.leftMargin + params.width >= waveform.getMeasuredWidth() - centerOffset)) {
                    onMarkerMoved(view, -1.0f);
                } else if (view == endMarker && (params.leftMargin <= centerOffset
                        || params.leftMargin >= waveform.getMeasuredWidth() - centerOffset)) {
                    onMarkerMoved(view, -1.0f);
                }
            }
        }
    }

    @Override
    public final void onMarkerReleased(MarkerView view) {
        isScrolling = false;
        // Restarts from the new start when the start marker moved or the playhead is now before
        // the selection; the player is read only while playing.
        if (isPlaying && (view == startMarker || mediaPlayer.getCurrentPosition() < startMs)) {
            startPlayback(startMs);
        }
    }

    final void setupWaveform() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored for onSoundFileLoaded, which passes it to the waveform.
        density = metrics.density;

        waveform.setListener(this);
        zoomScale = waveform.getDefaultScale();
        waveform.setZoom(zoomScale);

        // Shows the play state without animation, since nothing is playing yet.
        updatePlayButton(false);

        maxEndMs = 0;

        startMarker.setListener(this);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        // Markers stay hidden until onSoundFileLoaded shows them.
        startMarker.setVisibility(View.INVISIBLE);
        endMarker.setListener(this);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarker.setVisibility(View.INVISIBLE);

        updateDisplay();
    }

    final void togglePlayback() {
        if (isPlaying) {
            pausePlayback();
        } else {
            // Playback always restarts at the selection start, never at the paused position.
            startPlayback(startMs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    final void loadFile() {
        // A path with no '.' makes lastIndexOf return -1, so substring throws and the activity
        // ends through the catch below. The kept extension includes the dot and is reused for the
        // output file name.
        if (TextUtils.isEmpty(filePath)) {
            finish();
        } else {
            try {
                audioFile = new File(filePath);
                fileExtension = filePath.substring(filePath.lastIndexOf('.'), filePath.length());
            } catch (Throwable t) {
                AnalyticsTracker.sendEvent("error", "invalid_file", filePath);
                finish();
                return;
            }

            lastProgressTime = System.currentTimeMillis();
            isLoading = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Loading...");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(dialog -> {
                isLoading = false;
                finish();
            });
            progressDialog.show();

            // Updates the progress at most every 100 ms; returning false stops the loading
            final SoundFile.ProgressListener progressListener = fractionComplete -> {
                long now = System.currentTimeMillis();
                if (now - lastProgressTime > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }
                return isLoading;
            };
            // Preparing the player and decoding both block, so they run off the UI thread. Results
            // return through uiHandler, while finish is called directly from this thread.
            new Thread() {
                @Override
                public final void run() {
                    MediaPlayer player = null;
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(audioFile.getAbsolutePath());
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.prepare();
                        // Restarting at startMs on completion keeps the selection looping when the
                        // track ends before endMs.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public final synchronized void onCompletion(MediaPlayer mp) {
                                startPlayback(startMs);
                            }
                        });
                        // Assigned before decoding so the catch below can tell whether this player
                        // is now owned by the field, which onDestroy releases.
                        mediaPlayer = player;

                        final SoundFile loadedFile = SoundFile.create(audioFile.getAbsolutePath(), progressListener);
                        // A cancelled load returns at once; the cancel listener has already
                        // finished the activity.
                        if (!isLoading) {
                            return;
                        } else if (loadedFile != null && loadedFile.getNumFrames() > 0) {
                            soundFile = loadedFile;
                        } else {
                            progressDialog.dismiss();
                            String filename = audioFile.getName().toLowerCase();
                            String errorMessage;
                            // The error names the file's last dot-separated part: "song.xyz" gives
                            // the bad-extension text plus "xyz", and a name with no dot gives the
                            // no-extension text.
                            String[] components = filename.split("\\.");
                            if (components.length < 2) {
                                errorMessage = getString(R.string.no_extension_error);
                            } else {
                                errorMessage = getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                            }
                            AnalyticsTracker.sendEvent("error", "editor_open", filename);
                            uiHandler.post(() -> Toast.makeText(AudikoEditActivity.this, errorMessage, Toast.LENGTH_LONG).show());
                        }
                    } catch (final Exception e) {
                        if (player != null && player != mediaPlayer) {
                            player.release();
                        }
                        progressDialog.dismiss();
                        AnalyticsTracker.sendEvent("error", "editor_open", e.getMessage());
                        uiHandler.post(() -> Toast.makeText(AudikoEditActivity.this, getString(R.string.read_error), Toast.LENGTH_LONG).show());
                    }
                    progressDialog.dismiss();
                    // soundFile is set only when decoding produced frames, so every failure path
                    // ends the activity.
                    if (isLoading && soundFile != null) {
                        uiHandler.post(() -> onSoundFileLoaded());
                    } else {
                        finish();
                    }
                }
            }.start();
        }
    }

    /**
     * Called for each redraw and by startPlayback, and synchronized with startPlayback and
     * pausePlayback. Each pass moves every running animation one step, so the redraw rate sets
     * their speed.
     */
    private synchronized void updateDisplay() {
        boolean needsInvalidate = false;

        if (!isScrolling && scrollVelocity != 0) {
            int offsetDelta = waveform.pixelsToMillis(scrollVelocity / 30);
            if (scrollVelocity > 80) {
                scrollVelocity -= 80;
            } else if (scrollVelocity < -80) {
                scrollVelocity += 80;
            } else {
                scrollVelocity = 0;
            }

            shiftSelection(scrollOffset, startMs, endMs, offsetDelta);

            int visibleMs = waveform.pixelsToMillis(waveform.getMeasuredWidth());
            // The fling stops at either end of the scroll range, and playback paused by the drag
            // resumes only once it has stopped.
            if (visibleMs + scrollOffset >= maxEndMs + waveform.getPadding() * 2) {
                scrollVelocity = 0;
            } else if (scrollOffset <= 0) {
                scrollVelocity = 0;
            }

            if (scrollVelocity == 0 && pendingSeek) {
                startPlayback(startMs);
                pendingSeek = false;
            }
        }

        Integer offsetDelta = null;
        switch (scrollMode) {
            // End marker released: zoom out one step per pass, keeping the end marker at the same
            // screen position. Once back at default scale, advanceScrollAnimation takes its first
            // centering step and the mode is cleared, and the flingVelocity block below runs the
            // remaining steps.
            case 1:
                if (zoomScale > waveform.getDefaultScale()) {
                    zoomScale = (float) (zoomScale - 0.5);
                    waveform.setZoom(zoomScale);
                    offsetDelta = waveform.pixelsToMillis(waveform.getRightEdge() - waveform.getViewportMargin());
                    clampSelection(endMs - offsetDelta, null, null);
                    needsInvalidate = true;
                } else {
                    advanceScrollAnimation();
                }
                if (!needsInvalidate) {
                    scrollMode = 0;
                }
                break;
            // End marker pressed: zoom in 0.5 per pass up to twice the default, anchored on the
            // end marker. With a default scale of 1 this takes two passes, 1.5 then 2.0.
            case 2:
                if (zoomScale < waveform.getDefaultScale() * 2.0f) {
                    zoomScale = (float) (zoomScale + 0.5);
                    waveform.setZoom(zoomScale);
                    offsetDelta = waveform.pixelsToMillis(waveform.getRightEdge() - waveform.getViewportMargin());
                    clampSelection(endMs - offsetDelta, null, null);
                    needsInvalidate = true;
                }
                if (!needsInvalidate) {
                    scrollMode = 0;
                }
                break;
            case 3:
                if (zoomScale < waveform.getDefaultScale() * 2.0f) {
                    zoomScale = (float) (zoomScale + 0.5);
                    waveform.setZoom(zoomScale);
                    offsetDelta = waveform.pixelsToMillis(waveform.getLeftEdge() - waveform.getViewportMargin());
                    clampSelection(startMs - offsetDelta, null, null);
                    needsInvalidate = true;
                }
                if (!needsInvalidate) {
                    scrollMode = 0;
                }
                break;
            case 4:
                // Also clears the edge-scroll guard, so a released start marker cannot leave it
                // stuck.
                isMarkerBusy = false;
                if (zoomScale > waveform.getDefaultScale()) {
                    zoomScale = (float) (zoomScale - 0.5);
                    waveform.setZoom(zoomScale);
                    offsetDelta = waveform.pixelsToMillis(waveform.getLeftEdge() - waveform.getViewportMargin());
                    clampSelection(startMs - offsetDelta, null, null);
                    needsInvalidate = true;
                } else {
                    advanceScrollAnimation();
                }
                if (!needsInvalidate) {
                    scrollMode = 0;
                }
                break;
        }

        if (flingVelocity != Integer.MIN_VALUE) {
            // Continues the centering animation and resets the sentinel once all ten steps are
            // done.
            if (!advanceScrollAnimation()) {
                flingVelocity = Integer.MIN_VALUE;
            }
        }

        updateMarkerPositions();

        if (mediaPlayer != null) {
            if (isPlaying) {
                int currentPosition = mediaPlayer.getCurrentPosition();

                // Fade-in is checked first. 500 ms after startMs it gives volume 0.25; 500 ms
                // before endMs, fade-out gives (endMs - position) / 2000 = 0.25.
                if (fadeInSwitch.isChecked() && (currentPosition - startMs <= 2000)) {
                    float fraction = (float) (currentPosition - startMs) / 2000;
                    mediaPlayer.setVolume(fraction, fraction);
                } else if (fadeOutSwitch.isChecked() && (endMs - currentPosition <= 2000)) {
                    float leftFrames = 1 - (float) (endMs - currentPosition) / 2000;
                    float volume = 1 - leftFrames;
                    mediaPlayer.setVolume(volume, volume);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }

                float position = waveform.millisToPixels(currentPosition);
                waveform.setPlayheadX(position);

                // Posted, so the restart at startMs runs after this pass instead of nesting
                // startPlayback inside updateDisplay; this keeps the selection looping.
                if (currentPosition >= endMs) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            startPlayback(startMs);
                        }
                    });
                }
                waveform.invalidate();
            } else {
                // -1 is the playhead value pausePlayback also sets when nothing plays.
                waveform.setPlayheadX(-1);
            }
        }
    }

    // Scrolls in ten steps so that the selection ends up centered in the view.
    private boolean advanceScrollAnimation() {
        boolean result = false;
        if (flingVelocity == Integer.MIN_VALUE) {
            // Half the visible ms not used by the selection. With 40000 visible ms, a 10000..40000
            // selection, padding 0 and scroll 20000, the target is 5000 and each of the ten steps
            // scrolls back 1500 ms. Integer division can leave up to 9 ms unscrolled.
            int centerOffset = (waveform.pixelsToMillis(waveform.getMeasuredWidth()) - (endMs - startMs)) / 2;
            int expectedLeft = startMs - centerOffset + waveform.getPadding();
            flingVelocity = (scrollOffset - expectedLeft) / 10;
            stepCount = 0;
        }
        if (stepCount < 10) {
            stepCount++;
            shiftSelection(scrollOffset, null, null, flingVelocity * -1);
            result = true;
        }
        return result;
    }

    final void updateMarkerPositions() {
        float centerOffset = waveform.getCenterOffset();

        FrameLayout.LayoutParams startParams = (FrameLayout.LayoutParams) startMarker.getLayoutParams();
        // The start marker's right edge is placed at startMs and the end marker's left edge at
        // endMs, so the markers frame the selection. The start margin depends on the marker's
        // width and must be recomputed while it resizes.
        startParams.leftMargin = Math.round(waveform.millisToPixels(startMs - scrollOffset) + centerOffset - startParams.width);
        startMarker.setLayoutParams(startParams);
        FrameLayout.LayoutParams endParams = (FrameLayout.LayoutParams) endMarker.getLayoutParams();
        endParams.leftMargin = Math.round(centerOffset + waveform.millisToPixels(endMs - scrollOffset));
        endMarker.setLayoutParams(endParams);
    }

    private void updatePlayButton(boolean showAnimation) {
        if (isPlaying) {
            playPauseButton.setContentDescription(getString(R.string.description_pause));
            // The button is unchecked while playing and checked while paused.
            playPauseButton.setUnchecked(showAnimation);
        } else {
            playPauseButton.setContentDescription(getString(R.string.description_play));
            playPauseButton.setChecked(showAnimation);
        }
    }

    /**
     * Limits a marker position to 0..maxEndMs before onMarkerMoved checks it against the view
     * edges.
     */
    private int clampPosition(int position) {
        if (position < 0) {
            position = 0;
        } else {
            if (position > maxEndMs) {
                position = maxEndMs;
            }
        }
        return position;
    }

    private synchronized void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveform.setPlayheadX(-1);
        // Cleared even without a player, so the button and updateDisplay treat playback as
        // stopped.
        isPlaying = false;
        updatePlayButton(true);
    }

    private synchronized void startPlayback(int startMs) {
        if (mediaPlayer != null) {
            try {
                // isPlaying is set before updateDisplay so this pass already applies fade volume
                // and the playhead; clearing scrollVelocity stops any fling.
                isPlaying = true;
                pendingSeek = false;
                if (mediaPlayer.getCurrentPosition() != startMs) {
                    mediaPlayer.seekTo(startMs);
                }
                scrollVelocity = 0;
                updateDisplay();
                mediaPlayer.start();
                updatePlayButton(true);
            } catch (Exception e) {
                Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    final void saveRingtone() {
        if (soundFile != null) {
            if (isPlaying) {
                pausePlayback();
            }

            if (contentId == 0) {
                AnalyticsTracker.sendScreen("click_create_ringtone");
            } else {
                AnalyticsTracker.sendScreen("click_cc_create_ringtone");
            }

            final String outPath = getExternalFilesDir(null) + "/" + "cut" + (System.currentTimeMillis()) + fileExtension;

            final double startTime;
            final double endTime;
            // Selection ms are turned into seconds, then into waveform frame indices for
            // writeOutput, which takes a start frame and a frame count.
            double startSec = startMs;
            double endSec = endMs;

            startTime = startSec * 0.001;
            endTime = endSec * 0.001;

            final int startFrame = waveform.secondsToFrames(startTime);
            final int endFrame = waveform.secondsToFrames(endTime);

            // Fades are written only when their switches are on, 2 when on and 0 otherwise.
            final int fadeIn = fadeInSwitch.isChecked() ? 2 : 0;
            final int fadeOut = fadeOutSwitch.isChecked() ? 2 : 0;

            new AsyncTask() {

                private File outputFile;

                @Override
                protected final Object doInBackground(Object[] params) {
                    return saveFile();
                }

                // Returns null on success or a message to show. Disk-full is recognised only by
                // the exception's exact message.
                private String saveFile() {
                    String errorMessage = null;
                    try {
                        outputFile = new File(outPath);
                        soundFile.writeOutput(fadeIn, fadeOut, outputFile, startFrame, endFrame - startFrame,
                                artistName, songTitle, album);
                    } catch (Exception e) {
                        errorMessage = "No space left on device".equals(e.getMessage()) ?
                                getString(R.string.error_not_enough_space) : getString(R.string.write_error);
                    }
                    return errorMessage;
                }

                @Override
                protected final void onPreExecute() {
                    AnalyticsTracker.sendEvent("ui_action", "editor", "create_ringtone");
                    progressDialog = new ProgressDialog(AudikoEditActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(R.string.progress_dialog_saving);
                    progressDialog.setMessage(getString(R.string.creating_ringtone));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    String errorMessage = (String) result;
                    progressDialog.dismiss();
                    if (errorMessage == null) {
                        // Runs on the UI thread. The row is inserted before the upload service
                        // starts and before the ringtone screen opens with the same negative id.
                        RingtoneCursor cursor = new RingtoneSelection().whereRingtoneIdIsNotZero().query(getContentResolver(), "ringtone_id ASC");
                        // user ringtones get ids below the lowest existing one and below zero
                        long minusId = -1;
                        // The query returns ids sorted ascending with zeros excluded, so the first
                        // row is the lowest. For example, a lowest id of 5 gives -1, of -3 gives -4.
                        // An empty table gives -1.
                        if (cursor.moveToNext()) {
                            minusId = Math.min(cursor.getRingtoneId(), 0) - 1;
                        }
                        cursor.close();

                        RingtoneContentValues ringtoneContentValues = new RingtoneContentValues();
                        ringtoneContentValues.setRingtoneId(minusId);
                        ringtoneContentValues.setTitle(songTitle);
                        ringtoneContentValues.setSongId(contentId);
                        ringtoneContentValues.setArtist(artistName);
                        ringtoneContentValues.setFullsize(outputFile.length());
                        ringtoneContentValues.setDuration(Long.valueOf(endMs - startMs));
                        ringtoneContentValues.setStartPos(Long.valueOf(startMs));
                        ringtoneContentValues.setTrackDuration(Long.valueOf(maxEndMs));
                        ringtoneContentValues.setLogo(artist);
                        ringtoneContentValues.setUrlMp3(outputFile.toString());
                        ringtoneContentValues.setUrlMp3Preview(outputFile.toString());
                        ringtoneContentValues.setLocalFile(outputFile.toString());
                        ringtoneContentValues.setUpdateAt(UpdateTimes.getLastUpdateTime(getContentResolver()));
                        ringtoneContentValues.setType("user");
                        ringtoneContentValues.setTypedId(-1L);
                        ringtoneContentValues.insert(getContentResolver());

                        RingtoneDownloadService_.builder(AudikoEditActivity.this)
                                .extra("action", "ACTION_UPLOAD_RINGTONE")
                                .start();

                        RingtoneActivity.launch(AudikoEditActivity.this, minusId, "user",  null);

                        if (contentId == 0) {
                            AnalyticsTracker.sendScreen("ringtone_created");
                        } else {
                            AnalyticsTracker.sendScreen("cc_ringtone_created");
                        }

                        finish();
                    } else {
                        Toast.makeText(AudikoEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

            }.execute();
        }
    }

    private void animateMarkerIn(View markerView) {
        // A running resize is reset so the new animation starts from the marker's current measured
        // size.
        if (markerView.getAnimation() != null) {
            markerView.getAnimation().reset();
        }
        float fromWidth = markerView.getMeasuredWidth();
        float fromHeight = markerView.getMeasuredHeight();
        // Pressed size is the size measured at load plus 20 dp each way. updateMarkerPositions is
        // the animation's listener because the start marker's margin depends on its width.
        float toWidth = markerWidth + markerOffsetPx;
        float toHeight = markerHeight + markerOffsetPx;
        MarkerAnimation resizeAnimation = new MarkerAnimation(markerView, fromWidth, fromHeight, toWidth, toHeight);
        resizeAnimation.setListener(this::updateMarkerPositions);
        markerView.startAnimation(resizeAnimation);
    }

    private void animateMarkerOut(View markerView) {
        if (markerView.getAnimation() != null) {
            markerView.getAnimation().reset();
        }
        // Shrinks back to the size measured in onSoundFileLoaded.
        MarkerAnimation resizeAnimation = new MarkerAnimation(markerView, markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), markerWidth, markerHeight);
        resizeAnimation.setListener(this::updateMarkerPositions);
        markerView.startAnimation(resizeAnimation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent("ui_action", "editor", "create_ringtone_back");
    }

    @Override
    public final String getScreenName() {
        return "Ringtone edit screen";
    }

    private boolean onStartMarkerTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Press starts zoom-in around the start marker (mode 3), and release starts zoom-out
            // then centering (mode 4). Returning false leaves the event unconsumed so the view's
            // own touch handling still runs.
            case MotionEvent.ACTION_DOWN:
                animateMarkerIn(view);
                scrollMode = 3;
                waveform.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                animateMarkerOut(view);
                scrollMode = 4;
                waveform.invalidate();
                break;
            default:
                break;
        }
        return false;
    }

    private boolean onEndMarkerTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Same as the start marker, with mode 2 on press and mode 1 on release, anchored on
            // the end marker.
            case MotionEvent.ACTION_DOWN:
                animateMarkerIn(view);
                scrollMode = 2;
                waveform.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                animateMarkerOut(view);
                scrollMode = 1;
                waveform.invalidate();
                break;
            default:
                break;
        }
        return false;
    }
}
