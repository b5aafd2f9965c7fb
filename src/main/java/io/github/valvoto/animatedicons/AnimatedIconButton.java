/*
 * An ImageButton that swaps between a checked and an unchecked icon, and on Lollipop and later can
 * play an animated drawable for the change. Subclasses supply the resource ids through the
 * abstract getters. The constructors load every drawable once, so those getters run inside the
 * superclass constructor and must not rely on subclass fields. Before Lollipop only the static
 * drawables are loaded, wrapped and tinted with the primary colour, and state changes just swap
 * them. setChecked and setUnchecked set the flag and then route through animateDrawable.
 */
package io.github.valvoto.animatedicons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.obrarix.R;

public abstract class AnimatedIconButton extends ImageButton {

    /**
     * Starts false and changes only through setChecked, setUnchecked or a subclass.
     */
    protected boolean checked;

    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;

    /**
     * Loaded only on Lollipop and later and left null before that; animateDrawable reads these two
     * only on that branch.
     */
    private Drawable uncheckedAnimDrawable;
    private Drawable checkedAnimDrawable;

    public AnimatedIconButton(Context context) {
        super(context);
        initDrawables(context);
    }

    protected AnimatedIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    protected AnimatedIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    @SuppressLint("NewApi")
    private void initDrawables(Context context) {

        if (isLollipopOrLater()) {

            uncheckedAnimDrawable = context.getDrawable(getUncheckedAnimRes());
            checkedAnimDrawable = context.getDrawable(getCheckedAnimRes());

            uncheckedDrawable = context.getDrawable(getUncheckedDrawableRes());
            checkedDrawable = context.getDrawable(getCheckedDrawableRes());

        } else {

            final Resources resources = context.getResources();

            // The wrapped drawables are what accept setTint on older platforms, so the wrapped
            // instances are the ones stored and shown.
            uncheckedDrawable = DrawableCompat.wrap(resources.getDrawable(getUncheckedDrawableRes()));
            checkedDrawable = DrawableCompat.wrap(resources.getDrawable(getCheckedDrawableRes()));

            final int primaryColor = resources.getColor(R.color.ai_primary);

            DrawableCompat.setTint(uncheckedDrawable, primaryColor);
            DrawableCompat.setTint(checkedDrawable, primaryColor);
        }

        setScaleType(ScaleType.CENTER_INSIDE);

        // On Lollipop and later the initial drawable is chosen the other way round
        if (isLollipopOrLater()) {
            // Because checked is still false at construction, this shows checkedDrawable on
            // Lollipop and later, while the branch below shows uncheckedDrawable.
            setImageDrawable(!checked ? checkedDrawable : uncheckedDrawable);
        } else {
            setImageDrawable(checked ? checkedDrawable : uncheckedDrawable);
        }
    }

    protected abstract int getUncheckedDrawableRes();

    protected abstract int getCheckedDrawableRes();

    /**
     * Defaults to the static resource, so a subclass that does not override this uses one drawable
     * for both the state and its animation.
     */
    protected int getUncheckedAnimRes() {
        return getUncheckedDrawableRes();
    }

    protected int getCheckedAnimRes() {
        return getCheckedDrawableRes();
    }

    protected static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final void setChecked(boolean animate) {
        checked = true;
        animateDrawable(animate);
    }

    public final void setUnchecked(boolean animate) {
        checked = false;
        animateDrawable(animate);
    }

    /**
     * Uses the animated drawable only when animation is requested and supported; otherwise it
     * shows the static one. A running animation is stopped first, so repeated calls replay it from
     * the start.
     */
    private void animateDrawable(boolean animate) {
        if (animate && isLollipopOrLater()) {

            setImageDrawable(checked ? checkedAnimDrawable : uncheckedAnimDrawable);

            final Drawable drawable = getDrawable();

            if (drawable instanceof Animatable) {

                final Animatable animatable = (Animatable) drawable;

                if (animatable.isRunning()) {
                    animatable.stop();
                }

                animatable.start();

            } else {
                // Animation resources must resolve to an Animatable; any other drawable type here
                // is treated as an error in the subclass's resources.
                throw new IllegalArgumentException(
                        "Animated drawable need to be an instance of Animatable.");
            }

        } else {
            setImageDrawable(checked ? checkedDrawable : uncheckedDrawable);
        }
    }
}
