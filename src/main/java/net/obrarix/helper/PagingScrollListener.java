/*
 * Connects the loader's inner ScrollListener to loadNextPage; the qualified super call binds the
 * inner class to the given loader, whose flags the scroll check reads.
 */
package net.obrarix.helper;

import android.support.v7.widget.LinearLayoutManager;

final class PagingScrollListener extends EndlessScrollLoader.ScrollListener {
    final EndlessScrollLoader loader;

    PagingScrollListener(EndlessScrollLoader loader,
                         LinearLayoutManager layoutManager) {
        loader.super(layoutManager);
        this.loader = loader;
    }

    @Override
    public final void onLoadMore() {
        loader.loadNextPage();
    }

}
