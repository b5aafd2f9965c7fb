/*
 * Visibility check that answers through RingtoneSimilarActivity.hasHeight for the
 * captured view. Each evaluate call asks again, so the answer follows the view's current state.
 */
package net.obrarix.ui;

import android.view.View;

import net.obrarix.helper.DensityUtils;

final class RingtoneSimilarCheck implements DensityUtils.ViewVisibilityCheck {
    private final View view;

    private RingtoneSimilarCheck(View view) {
        this.view = view;
    }

    public static DensityUtils.ViewVisibilityCheck create(View view) {
        return new RingtoneSimilarCheck(view);
    }

    @Override
    public boolean evaluate() {
        return RingtoneSimilarActivity.hasHeight(this.view);
    }
}
