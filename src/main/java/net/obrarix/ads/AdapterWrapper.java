/*
 * Positions below the wrapped adapter's item count go straight to it for view type, id, holder
 * creation and binding, and the position equal to that count is the banner. Each banner holder
 * gets its own click listener, which sends an analytics event tagged with the list name and then
 * opens discovery. The observer registered in the constructor passes every change in the wrapped
 * adapter on to this one.
 */
package net.obrarix.ads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mobilcore.MobileCore;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;

/**
 * A list with ads: the wrapped adapter's rows, unchanged and at their own positions, then one
 * games banner row that opens discovery; its press is recorded under the list's name.
 */
public final class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter must not use this value as a view type, or its rows would be inflated as
     * banners.
     */
    private static final int TYPE_BANNER = Integer.MIN_VALUE;

    private final Activity activity;
    private final RecyclerView.Adapter adapter;
    private final String name;

    public AdapterWrapper(Activity activity, RecyclerView.Adapter adapter, String name) {
        this.activity = activity;
        this.adapter = adapter;
        this.name = name;
        // The wrapped rows keep their positions, so its changes are passed on as they are.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full change, which rebinds every row without a move
                // animation.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the banner, so an empty wrapped adapter still shows it: a count of 0
        // gives 1.
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 wrapped rows, positions 0 to 4 ask the wrapped adapter and position 5 is the
        // banner.
        return position == adapter.getItemCount() ? TYPE_BANNER : adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The banner has no stable id.
        return position == adapter.getItemCount() ? RecyclerView.NO_ID : adapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_BANNER) {
            // Every type other than the banner came from the wrapped adapter, so the wrapped
            // adapter creates those holders itself.
            return adapter.onCreateViewHolder(parent, viewType);
        }
        final View banner = LayoutInflater.from(activity)
                .inflate(R.layout.item_games_banner, parent, false);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is Banner_Games_ plus the list name, so a list named Home gives
                // Banner_Games_Home.
                AnalyticsTracker.sendEvent("ui_action", "button_press", "Banner_Games_" + name);
                MobileCore.launchDiscovery(activity);
            }
        });
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(banner) {
        };
    }

    /**
     * The raw adapter type makes this call unchecked; the holder was created by the same wrapped
     * adapter for this position's view type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The banner holder needs no binding, because its click listener was set when it was
        // created.
        if (position != adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position);
        }
    }
}
