/*
 * Global-layout listener that removes itself from the view's tree observer on its first call and
 * then runs the stored runnable, giving runOnLayout its run-once behaviour.
 */
package net.obrarix.helper;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View view;
    final Runnable runnable;
    /**
     * Always true, so every call takes the removal branch.
     */
    final boolean oneShot = true;

    OneShotLayoutListener(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public final void onGlobalLayout() {
        if (oneShot) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else view.getViewTreeObserver().
                    removeOnGlobalLayoutListener(this);
        }
        runnable.run();
    }
}
