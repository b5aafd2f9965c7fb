/*
 * Expand/collapse arrow button: on Lollipop and later both state resources are animated drawables
 * that are also reused as the animation resources, while older platforms get static arrow icons
 * that the superclass tints.
 */
package io.github.valvoto.animatedicons;

import android.content.Context;
import android.util.AttributeSet;

import net.obrarix.R;

public class ExpandMoreLessButton extends AnimatedIconButton {

    public ExpandMoreLessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected final int getCheckedDrawableRes() {
        return isLollipopOrLater() ? R.drawable.ai_drawable_expand_more_to_less :
                R.drawable.ic_navigation_expand_less;
    }

    @Override protected final int getUncheckedDrawableRes() {
        return isLollipopOrLater() ? R.drawable.ai_drawable_expand_less_to_more :
                R.drawable.ic_navigation_expand_more;
    }
}
