/*
 * Puts extra rows around an inner adapter: an optional refresh header at position 0, then the
 * header views, the inner items and the footer views. Positions and view types are found by
 * subtracting each block's size in turn. Only inner rows are bound, because the extra rows are
 * whole views handed in. Each header and footer gets a fresh view type from a counter, and every
 * inner change is passed on as a full data-set change.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list's adapter: position 0 is the refresh header (once an {@link LRecyclerView} gives
 * one), then the header views, the inner adapter's items, and the footer views. Every header and
 * footer view gets its own view type, so a replaced one is never recycled into another's place.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use view types of 10000 or more, or its rows could be taken for
     * extra views in onCreateViewHolder.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FIRST_EXTRA = 10001;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<Integer> footerTypes = new ArrayList<>();
    /**
     * Only ever grows, so a type is never reused, not even after removeAllHeaderView, and an old
     * cached holder cannot be handed to a new view.
     */
    private int nextType = TYPE_FIRST_EXTRA;
    private View refreshHeader;
    private boolean pullRefreshEnabled = true;

    public LRecyclerViewAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Forwarded as a full change instead of a shifted range, because inner positions sit after
        // the rows in front: an insert at inner 0 is at wrapper position 1 plus the header count.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Called by LRecyclerView.setAdapter; setting it adds a row at 0 and shifts every other
     * position down by one.
     */
    void setRefreshHeader(View refreshHeader) {
        this.refreshHeader = refreshHeader;
        notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // Read only by the list, to allow pulls; the header row stays at position 0 either way.
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Each view takes the next type: the first header gets 10001, and a footer added next gets
        // 10002.
        headerTypes.add(nextType++);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        // Type numbers are not handed back, so later views keep getting new ones.
        headerViews.clear();
        headerTypes.clear();
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        footerTypes.add(nextType++);
        notifyDataSetChanged();
    }

    private int refreshCount() {
        return refreshHeader == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A refresh header, 2 header views, 5 items and 1 footer give 9 rows.
        return refreshCount() + headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In that layout, position 0 is the refresh header, 1 and 2 are header types, 3 to 7 are
        // inner 0 to 4, and 8 is footer 0.
        if (position < refreshCount()) {
            return TYPE_REFRESH_HEADER;
        }
        position -= refreshCount();
        if (position < headerViews.size()) {
            return headerTypes.get(position);
        }
        position -= headerViews.size();
        if (position < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(position);
        }
        return footerTypes.get(position - innerAdapter.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_REFRESH_HEADER) {
            // The views given to the adapter are used as the item views themselves, so each extra
            // type has exactly one view.
            view = refreshHeader;
        } else if (headerTypes.contains(viewType)) {
            view = headerViews.get(headerTypes.indexOf(viewType));
        } else if (footerTypes.contains(viewType)) {
            view = footerViews.get(footerTypes.indexOf(viewType));
        }
        if (view == null) {
            // Types that no extra view claims go to the inner adapter.
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Extra rows are skipped, since their views arrive already filled; in the layout above,
        // position 3 gives innerPosition 0.
        int innerPosition = position - refreshCount() - headerViews.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        }
    }
}
