/*
 * Maps time to pixels through zoom × density × 10 dp per second. In onDraw, screen column x shows
 * scale position x − sidePadding + scrollPx, and the selection and playhead use the same shift.
 * The owner pushes the sound file, zoom, scroll, selection and playhead through setters, then
 * redraws. A sound file must be set before secondsToFrames or getDurationMillis is called.
 */
package net.obrarix.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import net.obrarix.R;
import net.obrarix.editor.sound.SoundFile;

/**
 * Draws a track's waveform on a time scale, with the selection between the start and end positions
 * highlighted and a playhead. Positions are pixels on that scale: time 0 lies at the side padding
 * while the scroll position is 0. Touches are handed to the Listener as scroll and fling gestures;
 * every drawn frame asks the Listener to update.
 */
public class WaveformView extends View {

    // Pixels per second at scale 1, in dp
    private static final float DP_PER_SECOND = 10.0f;
    /**
     * Both the initial zoom and the value getDefaultScale returns.
     */
    private static final float DEFAULT_SCALE = 1.0f;

    private final Paint wavePaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint playheadPaint = new Paint();
    private final GestureDetector gestureDetector;

    private SoundFile soundFile;
    private Listener listener;
    /**
     * Read from the display at construction; setDensity replaces it, which changes every
     * conversion.
     */
    private float density;
    private float zoom = DEFAULT_SCALE;
    private float sidePadding;
    private float scrollPx;
    private float startX;
    private float endX;
    /**
     * Starts at −1, so no playhead is drawn until a position of 0 or more is set.
     */
    private float playheadX = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        wavePaint.setColor(getResources().getColor(R.color.editor_waveform));
        selectionPaint.setColor(getResources().getColor(R.color.editor_selection));
        playheadPaint.setColor(getResources().getColor(R.color.editor_playhead));
        playheadPaint.setStrokeWidth(2 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onFling(velocityX);
                }
                return true;
            }
        });
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
    }

    public final void setDensity(float density) {
        this.density = density;
    }

    public final float getDefaultScale() {
        return DEFAULT_SCALE;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * With zoom 1 and density 2 this is 1 × 2 × 10 / 1000 = 0.02 px per ms, which is 20 px per
     * second.
     */
    private float pixelsPerMilli() {
        return zoom * density * DP_PER_SECOND / 1000.0f;
    }

    public final int pixelsToMillis(float pixels) {
        // Rounds to whole milliseconds; at 0.02 px/ms, 100 px gives 5000 ms.
        return Math.round(pixels / pixelsPerMilli());
    }

    public final float millisToPixels(int millis) {
        return millis * pixelsPerMilli();
    }

    public final int secondsToFrames(double seconds) {
        // For 2 s at 44100 Hz with 1152 samples per frame: 2 × 44100 / 1152 = 76.56, which rounds
        // to 77 frames.
        return (int) Math.round(seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame());
    }

    public final int getDurationMillis() {
        // The long cast keeps the product from overflowing int: 3000 frames × 1152 × 1000 =
        // 3,456,000,000, and / 44100 gives 78367 ms.
        return (int) ((long) soundFile.getNumFrames() * soundFile.getSamplesPerFrame() * 1000L / soundFile.getSampleRate());
    }

    public final void setSidePadding(float sidePadding) {
        this.sidePadding = sidePadding;
    }

    /**
     * The side padding in milliseconds on the current scale.
     */
    public final int getPadding() {
        // A 40 px padding at 0.02 px/ms is 2000 ms.
        return pixelsToMillis(sidePadding);
    }

    /**
     * Where the scroll position lies on the screen, in pixels from the left.
     */
    public final float getCenterOffset() {
        return sidePadding;
    }

    /**
     * The margin kept at each side of the visible area, in pixels.
     */
    public final float getViewportMargin() {
        return sidePadding;
    }

    /**
     * Where the start position is on the screen.
     */
    public final float getLeftEdge() {
        // With startX 300, scroll 200 and padding 40, the start sits at screen x 140.
        return startX - scrollPx + sidePadding;
    }

    /**
     * Where the end position is on the screen.
     */
    public final float getRightEdge() {
        return endX - scrollPx + sidePadding;
    }

    public final void setScrollX(float scrollX) {
        this.scrollPx = scrollX;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final void setEndX(float endX) {
        this.endX = endX;
    }

    /**
     * A negative position hides the playhead.
     */
    public final void setPlayheadX(float playheadX) {
        this.playheadX = playheadX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view handles touches the default way, and no gestures are
        // reported.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the detector as well, so a fling is reported alongside the scroll
        // callbacks.
        gestureDetector.onTouchEvent(event);
        // Only down, move and up reach the listener; other actions fall through to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScrollDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onScrollEnd();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.editor_background));
        if (soundFile != null) {
            int[] gains = soundFile.getFrameGains();
            int height = getMeasuredHeight();
            float center = height / 2f;
            // 1152 samples at 44100 Hz is about 26.12 ms per frame.
            float msPerFrame = soundFile.getSamplesPerFrame() * 1000f / soundFile.getSampleRate();
            for (int x = 0; x < getMeasuredWidth(); x++) {
                float position = x - sidePadding + scrollPx;
                // Position 100 px at 0.02 px/ms is 5000 ms, and 5000 / 26.12 truncates to frame
                // 191.
                int frame = (int) (pixelsToMillis(position) / msPerFrame);
                // Columns before time 0 or past the last frame are skipped and show only the
                // background.
                if (position < 0 || frame >= gains.length) {
                    continue;
                }
                // A gain of 16384 in a 200 px tall view gives half = 50, so the line runs from 50
                // to 150.
                float half = center * gains[frame] / 32768f;
                // Both ends are inclusive, so the columns at startX and at endX are drawn in the
                // selection colour.
                Paint paint = position >= startX && position <= endX ? selectionPaint : wavePaint;
                canvas.drawLine(x, center - half, x, center + half, paint);
            }
            if (playheadX >= 0) {
                float x = playheadX - scrollPx + sidePadding;
                canvas.drawLine(x, 0, x, height, playheadPaint);
            }
        }
        if (listener != null) {
            // Called after every draw, even when no sound file is set.
            listener.onWaveformUpdate();
        }
    }

    public interface Listener {

        void onWaveformUpdate();

        void onScrollStart(float x);

        void onScrollDrag(float x);

        void onScrollEnd();

        void onFling(float velocity);
    }
}
