/*
 * Interpolates a view's layout size between two sizes over 150 ms; each frame writes new layout
 * params and then calls the optional listener, so callers can reposition the view as it grows or
 * shrinks.
 */
package net.obrarix.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a view from one width and height to another, telling the listener after each step so
 * the view can be placed again.
 */
public class MarkerAnimation extends Animation {

    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;
    /**
     * Optional; null means no callback on resize.
     */
    private Listener listener;

    public MarkerAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
        setDuration(150);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Linear blend: from 100 to 200 at interpolatedTime 0.25 gives 100 + 100 × 0.25 = 125,
        // rounded to whole pixels.
        params.width = Math.round(fromWidth + (toWidth - fromWidth) * interpolatedTime);
        params.height = Math.round(fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Setting the params requests a new layout, so the size takes effect on the next frame.
        view.setLayoutParams(params);
        if (listener != null) {
            listener.onResize();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change during the run.
        return true;
    }

    public interface Listener {
        void onResize();
    }
}
