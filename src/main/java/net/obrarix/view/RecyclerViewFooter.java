/*
 * Keeps a footer view aligned with the end of a recycler view's content: an item decoration
 * reserves the footer's height under the last item while the footer is visible, and scroll and
 * layout listeners move the footer down to the lowest visible row; attachTo installs all three and
 * detach removes them.
 */
package net.obrarix.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view shown below the last row of a recycler view (a loading indicator while more pages may
 * come): attached, it makes room under the last row and stays just below it while scrolling.
 */
public class RecyclerViewFooter extends FrameLayout {

    /**
     * Null while detached; hide() and detach() check it.
     */
    private RecyclerView recyclerView;

    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only the last adapter item gets the bottom gap, and only while the footer is
            // visible; views being removed report NO_POSITION and get no gap.
            if (isShowing() && position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
                outRect.bottom = getHeight();
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            follow(view);
        }
    };

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            // The listener is only added to a recycler view, so the cast holds.
            follow((RecyclerView) v);
        }
    };

    public RecyclerViewFooter(Context context) {
        super(context);
    }

    public RecyclerViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Calling it again while detached does nothing.
     */
    public final void detach() {
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(decoration);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnLayoutChangeListener(layoutListener);
            recyclerView = null;
        }
    }

    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public final void hide() {
        setVisibility(View.GONE);
        if (recyclerView != null) {
            // Recomputes the offsets so the last row drops its gap.
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Places the footer right under the lowest row on screen.
     */
    private void follow(RecyclerView view) {
        // Lowest child bottom in the list's own coordinates; with no children it stays 0 and the
        // footer moves to the list's top.
        int bottom = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            bottom = Math.max(bottom, view.getChildAt(i).getBottom());
        }
        // The list's top turns the child position into parent coordinates: with the list top at 0,
        // the lowest row ending at 800 and the footer top at 1000, the translation is −200.
        setTranslationY(view.getTop() + bottom - getTop());
    }
}
