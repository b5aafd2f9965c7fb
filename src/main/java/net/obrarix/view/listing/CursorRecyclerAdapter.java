/*
 * Uses a Cursor as the data source of a RecyclerView. The item count and ids are read from the
 * cursor, and each bind moves the cursor to the row and passes it to the subclass's
 * bindViewHolder. A single DataSetObserver is kept on the current cursor; it sets valid and
 * refreshes the list when the cursor changes or is invalidated. swapCursor hands back the previous
 * cursor for the caller to close, while changeCursor closes it. Every row and every click shares
 * one cursor, so a listener must read what it needs before the cursor moves again.
 */
package net.obrarix.view.listing;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Interface for general click listener. Passes clicked view and cursor positioned to this view
     */
    public interface CursorClickListener {
        /**
         * The cursor passed in has already been moved to the row of the tapped view.
         */
        void onItemClick(View view, Cursor cursor);
    }

    /**
     * Held weakly so the adapter does not keep the context from being garbage-collected.
     */
    protected WeakReference<Context> contextRef;
    protected Cursor cursor;
    /**
     * True after a non-null cursor is swapped in or the observer reports a change. False after
     * invalidation or a null swap. getItemCount and getItemId read nothing while it is false.
     */
    protected boolean valid;
    /**
     * Index of "_id" in the current cursor, or -1 when there is none.
     */
    private int idColumn;
    private DataSetObserver observer;
    private CursorClickListener clickListener;

    public CursorRecyclerAdapter(Context context) {
        this.contextRef = new WeakReference<>(context);
        // The cursor is always null here, so valid starts false, idColumn starts at -1 and no
        // observer is registered. Data arrives only through swapCursor or changeCursor.
        cursor = null;
        valid = cursor != null;
        idColumn = valid ? cursor.getColumnIndex("_id") : -1;
        // One observer is created per adapter and moved from cursor to cursor by swapCursor.
        observer = new CursorObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    public final Cursor getCursor() {
        return cursor;
    }

    public final void setItemClickListener(CursorClickListener listener) {
        clickListener = listener;
    }

    private final class CursorObserver extends DataSetObserver {

        CursorObserver() {
            super();
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // A change report, for example after the cursor's data is reloaded, marks the data
            // usable again and redraws every row.
            valid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // After invalidation getItemCount returns 0, so the list shows nothing until onChanged
            // or a new cursor arrives.
            valid = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no cursor or it has been invalidated, so RecyclerView asks for
        // no rows.
        return (valid && cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor as a side effect. A position the cursor cannot reach gives id 0.
        if (valid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument: any call switches stable ids on, and a call with false has no
        // effect.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Binding is only expected while getItemCount is above zero, which requires valid to be
        // true.
        if (!valid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // moveToPosition returns false for a position outside 0 to getCount()-1, for example 5 on
        // a five-row cursor.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // The cursor is at the row now, so the subclass reads that row's columns.
        bindViewHolder(holder, cursor);
        // Reuses a listener stored in the item view's tag when there is one. Otherwise a new one
        // is made that captures this bind's position.
        View.OnClickListener listener = (View.OnClickListener) holder.itemView.getTag();
        if (listener == null)
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // Other binds have moved the shared cursor since this row was bound, so it
                        // is moved back to the captured position before the listener reads it.
                        cursor.moveToPosition(position);
                        clickListener.onItemClick(holder.itemView, cursor);
                    }

                }
            };
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * Closes the replaced cursor. When the same cursor is passed again, swapCursor returns null,
     * so nothing is closed.
     */
    public final void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Returns the replaced cursor without closing it, so the caller owns it. Returns null when the
     * new cursor is the current one, and in that case no refresh is sent.
     */
    public final Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = null;
        if (newCursor == this.cursor) {
            return null;
        } else {
            oldCursor = this.cursor;
            // Unregistering first means change reports from the old cursor no longer touch valid
            // or redraw the list.
            if (oldCursor != null && observer != null) {
                oldCursor.unregisterDataSetObserver(observer);
            }

            this.cursor = newCursor;
            if (this.cursor != null) {
                if (observer != null) {
                    this.cursor.registerDataSetObserver(observer);
                }

                // The new cursor must have an "_id" column, or an IllegalArgumentException is
                // thrown. By then the cursor field and observer already point at it.
                this.idColumn = newCursor.getColumnIndexOrThrow("_id");
                this.valid = true;
                notifyDataSetChanged();
            } else {
                // A null cursor empties the list: valid turns false, so getItemCount returns 0.
                this.idColumn = -1;
                this.valid = false;
                notifyDataSetChanged();
            }
            return oldCursor;
        }
    }

    /**
     * Subclasses fill the holder from the given cursor, which is already at the holder's row, and
     * must not rely on it staying there.
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);

}
