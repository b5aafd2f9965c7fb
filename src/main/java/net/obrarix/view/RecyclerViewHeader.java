/*
 * Keeps a header view above a recycler view's first row: an item decoration gives every item in
 * the first row a top gap as tall as the header, and a scroll listener moves the header up by the
 * list's scroll offset; a change in height triggers a new decoration pass so the gap follows.
 */
package net.obrarix.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view laid over the top of a recycler view that scrolls away with the list: attached, it makes
 * room above the first row and follows the list's scroll offset.
 */
public class RecyclerViewHeader extends FrameLayout {

    /**
     * Null while detached; onSizeChanged and detach check it.
     */
    private RecyclerView recyclerView;

    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // For a grid with 3 spans, items 0, 1 and 2 each get the top gap; other layouts give
            // it only to item 0.
            if (position != RecyclerView.NO_POSITION && position < firstRowSize(parent)) {
                outRect.top = getHeight();
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // The offset comes from the layout manager, so scrolling 150 px down moves the header
            // 150 px up.
            setTranslationY(-view.computeVerticalScrollOffset());
        }
    };

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the footer, no layout listener is added; only scrolling moves the header.
     */
    public final void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public final void detach() {
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(decoration);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    /**
     * Grows the header by the given number of pixels.
     */
    public final void adjustHeight(int delta) {
        // A negative delta shrinks the header; it starts from the current laid-out height, which
        // is 0 before the first layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getHeight() + delta;
        setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Copied to a local so the posted task works on the list attached at this moment.
        final RecyclerView list = recyclerView;
        // Only a height change alters the gap, so a change of width alone is ignored.
        if (list != null && h != oldh) {
            // after the layout pass that resized the header
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.invalidateItemDecorations();
                }
            });
        }
    }

    /**
     * Any layout manager that is not a GridLayoutManager counts as one item per row.
     */
    private static int firstRowSize(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }
}
