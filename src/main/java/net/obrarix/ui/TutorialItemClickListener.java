/*
 * Click handler that opens a tutorial by calling TutorialListActivity.TutorialListAdapter.openTutorial
 * with the view holder and tutorial string fixed at creation. Each row therefore needs its own
 * listener.
 */
package net.obrarix.ui;

import android.view.View;

final class TutorialItemClickListener implements View.OnClickListener {
    private final TutorialListActivity.TutorialListAdapter.SectionViewHolder holder;
    private final String tutorial;

    private TutorialItemClickListener(TutorialListActivity.TutorialListAdapter.SectionViewHolder sectionViewHolder, String tutorial) {
        this.holder = sectionViewHolder;
        this.tutorial = tutorial;
    }

    public static View.OnClickListener create(TutorialListActivity.TutorialListAdapter.SectionViewHolder sectionViewHolder, String tutorial) {
        return new TutorialItemClickListener(sectionViewHolder, tutorial);
    }

    @Override
    public void onClick(View view) {
        TutorialListActivity.TutorialListAdapter.openTutorial(this.holder, this.tutorial);
    }
}
