/*
 * Play/pause button whose checked state shows the play icon and whose unchecked state shows the
 * pause icon, with separate animated resources for the pause-to-play and play-to-pause changes
 * when animating on Lollipop and later.
 */
package io.github.valvoto.animatedicons;

import android.content.Context;
import android.util.AttributeSet;

import net.obrarix.R;

public class PlayPauseButton extends AnimatedIconButton {

    public PlayPauseButton(Context context) {
        super(context);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected final int getCheckedDrawableRes() {
        return R.drawable.ic_av_play;
    }

    @Override protected final int getUncheckedDrawableRes() {
        return R.drawable.ic_av_pause;
    }

    @Override protected final int getCheckedAnimRes() {
        return R.drawable.ai_drawable_pause_to_play;
    }

    @Override protected final int getUncheckedAnimRes() {
        return R.drawable.ai_drawable_play_to_pause;
    }
}
