package com.ironsource.mobilcore.discovery.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a listener once a view has been laid out with a size, so its width and height can be read.
 */
public class ViewListeners {

    public interface OnViewAttachedListener {
        void onViewAttached(View view);
    }

    public static void setOnViewAttachedListener(final View view, final OnViewAttachedListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onViewAttached(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    // Called once only: the listener is removed before it runs.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    listener.onViewAttached(view);
                }
            }
        });
    }
}
