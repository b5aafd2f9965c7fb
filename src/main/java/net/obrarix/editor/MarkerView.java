/*
 * Draws a draggable half-circle handle in the primary colour and reports touches to a Listener.
 * The content description sets which side the handle faces. Each press, move and release passes
 * the raw screen x to the listener, which does the actual dragging.
 */
package net.obrarix.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.obrarix.R;

public class MarkerView extends View {

    private Paint paint;
    private Listener listener;
    private int orientation = 0;

    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        // This is the baseline density in dpi. For example, density 1.0 gives 160, which is not
        // above 160, so anti-aliasing stays off; density 1.5 gives 240, so it is turned on.
        final int defaultDpi = 160;
        float dpi = getResources().getDisplayMetrics().density * defaultDpi;
        boolean antiAlias = (int) dpi > defaultDpi;

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.primary));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(antiAlias);

        // "left" gives orientation 0, and any other non-null description gives 1. A null
        // description keeps the default of 0.
        if (getContentDescription() != null) {
            orientation = "left".equals(getContentDescription().toString()) ? 0 : 1;
        }
    }

    /**
     * Setup new listener.
     * @param listener Listener
     */
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before the first touch because it is not null-checked. Returning
     * true consumes every event, so this view keeps getting the MOVE and UP events of the gesture
     * that began on it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerPressed(motionEvent.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerMoved(this, motionEvent.getRawX());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Orientation 0 centres the circle on the right edge and 1 on the left edge. The radius is
        // half the height, so only the half inside the view bounds shows.
        if (orientation == 0) {
            canvas.drawCircle(
                    getMeasuredWidth(),
                    getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2,
                    paint
            );
        } else if (orientation == 1) {
            canvas.drawCircle(
                    0,
                    getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2,
                    paint
            );
        } else {
            throw new IllegalArgumentException("orientation");
        }

    }


    /**
     * onMarkerPressed gets only the raw x, while onMarkerMoved and onMarkerReleased also get the
     * marker, so one listener can tell start and end markers apart.
     */
    public interface Listener {

        void onMarkerReleased(MarkerView marker);

        void onMarkerMoved(MarkerView marker, float rawX);

        void onMarkerPressed(float rawX);
    }
}
