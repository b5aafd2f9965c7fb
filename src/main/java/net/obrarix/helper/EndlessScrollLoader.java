/*
 * Loads a RecyclerView's list page by page as the user scrolls. attach installs a
 * PagingScrollListener and loads the first page; each load runs a PageLoadTask that calls
 * fetchPage in the background. The hasMore and loading flags, shared with that task and the
 * listener, keep one load at a time and end paging once a page comes back short.
 */
package net.obrarix.helper;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.obrarix.client.ClientException;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;

public abstract class EndlessScrollLoader {
    /**
     * Cleared when a page returns fewer than 20 items, when a load fails, or when detach runs.
     */
    AtomicBoolean hasMore = new AtomicBoolean(true);
    AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Item offset passed to fetchPage, advanced by each page's count.
     */
    int page;
    Handler handler = new Handler();
    RecyclerView recyclerView;
    RecyclerViewHeader header;
    RecyclerViewFooter footer;
    LinearLayoutManager layoutManager;
    ScrollListener scrollListener;

    protected abstract int fetchPage(int page) throws ClientException;

    protected abstract void onLoadError(ClientException e);

    public final void attach(final RecyclerView recyclerView,
            final RecyclerViewHeader header, final RecyclerViewFooter footer) {
        this.header = header;
        this.footer = footer;
        this.recyclerView = recyclerView;
        // Throws unless the RecyclerView already has a LinearLayoutManager.
        this.layoutManager = (LinearLayoutManager)
                this.recyclerView.getLayoutManager();

        this.scrollListener = new PagingScrollListener(
                this, this.layoutManager);
        this.recyclerView.addOnScrollListener(scrollListener);

        this.loadNextPage();
    }

    public final void detach() {
        recyclerView.removeOnScrollListener(scrollListener);
        hasMore.set(false);
        scrollListener = null;
        recyclerView = null;
    }

    final void loadNextPage() {
        if (!loading.get()) {
            loading.set(true);
            new PageLoadTask(this).execute();
        }
    }

    public abstract class ScrollListener extends RecyclerView.OnScrollListener {
        private int page = 1;
        private LinearLayoutManager layoutManager;

        public ScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            int count = this.layoutManager.getItemCount();
            int last = this.layoutManager.findLastVisibleItemPosition();
            // Example: 50 items with item 47 last visible gives 50 - 47 = 3, so a load starts.
            if (last != RecyclerView.NO_POSITION && count - last <= 3
                    && hasMore.get() && !loading.get()) {
                this.page++;
                onLoadMore();
            }
        }

        public abstract void onLoadMore();
    }
}
