/*
 * Defers RingtoneSimilarActivity.resizeAlbumImage for a given activity and view, so it can run
 * wherever a Runnable is accepted.
 */
package net.obrarix.ui;

import android.view.View;

final class RingtoneSimilarRunnable implements Runnable {
    private final RingtoneSimilarActivity activity;
    private final View view;

    private RingtoneSimilarRunnable(RingtoneSimilarActivity ringtoneSimilarActivity, View view) {
        this.activity = ringtoneSimilarActivity;
        this.view = view;
    }

    public static Runnable create(RingtoneSimilarActivity ringtoneSimilarActivity, View view) {
        return new RingtoneSimilarRunnable(ringtoneSimilarActivity, view);
    }

    @Override
    public void run() {
        RingtoneSimilarActivity.resizeAlbumImage(this.activity, this.view);
    }
}
