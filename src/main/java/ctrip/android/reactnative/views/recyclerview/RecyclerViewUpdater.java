/*
 * Holds the per-list settings of a CRN list view in the view's plain tag, so prop values set
 * before any adapter exists are kept. Each setter records its value and, when the list already has
 * an adapter, pushes it to the inner CRNRecyclerAdapter, the data source or the footer and
 * refreshes the list. RecyclerViewManager.setRowModule reads the recorded fields back once it
 * installs an adapter.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerViewAdapter;
import ctrip.android.reactnative.views.recyclerview.xrecycler.view.LoadingFooter;
import ctrip.foundation.util.StringUtil;

public class RecyclerViewUpdater {

    public float itemHeight;

    public float sectionHeight;

    public ReadableArray alphabetList;

    public DataSource dataSource;

    public View headerView;

    public LoadingFooter footerView;

    public String sectionHeaderModuleName;

    public boolean enableLoadMore;

    public boolean enablePullToRefresh;

    public String headerViewModule;

    public float headerViewHeight;

    public ReadableMap sectionHeights;

    public ReadableMap itemHeights;

    public View.OnClickListener onClickListener;

    /**
     * Defaults used when no prop sets them: 100 for row height, 0 for section header height and 50
     * for header height.
     */
    public RecyclerViewUpdater() {
        this.itemHeight = 100.0f;

        this.sectionHeight = 0;

        this.sectionHeaderModuleName = "";

        this.headerViewHeight = 50.0f;
    }

    /**
     * Creates the updater on first use. Any other object already in the plain tag would make the
     * cast fail, so the plain tag must be reserved for this class.
     */
    public static RecyclerViewUpdater getViewUpdater(LRecyclerView recyclerView) {
        if (recyclerView.getTag() == null) {
            recyclerView.setTag(new RecyclerViewUpdater());
        }

        return (RecyclerViewUpdater) recyclerView.getTag();
    }

    public void setItemHeight(LRecyclerView recyclerView, float height) {
        this.itemHeight = height;

        if (recyclerView.getAdapter() != null) {
            CRNRecyclerAdapter adapter = (CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter();
            adapter.setItemHeight(height);

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Heights reach the data source only when both it and an adapter exist; otherwise they wait in
     * the field for the replay in setRowModule.
     */
    public void setItemHeights(LRecyclerView recyclerView, ReadableMap heights) {
        this.itemHeights = heights;

        if (this.dataSource != null && recyclerView.getAdapter() != null) {
            this.dataSource.setItemHeights(heights);

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setSectionHeights(LRecyclerView recyclerView, ReadableMap heights) {
        this.sectionHeights = heights;

        if (this.dataSource != null && recyclerView.getAdapter() != null) {
            this.dataSource.setSectionHeights(heights);

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A height of -1 keeps the previous value, so this call can simply re-push the current height.
     * Nothing reaches the adapter until a section header module name has been recorded.
     */
    public void setSectionHeight(LRecyclerView recyclerView, float height) {
        if (height != -1) {
            this.sectionHeight = height;
        }

        if (recyclerView.getAdapter() != null && !StringUtil.isEmpty(this.sectionHeaderModuleName)) {
            CRNRecyclerAdapter adapter = (CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter();
            adapter.setSectionView(this.sectionHeaderModuleName, this.sectionHeight);

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * An empty name returns before anything is recorded, including the height. For example, name
     * Header with height -1 keeps a previous height of 40 and passes Header and 40 to the adapter.
     */
    public void setSectionHeight(LRecyclerView recyclerView, String name, float height) {
        if (StringUtil.isEmpty(name)) {
            return;
        }
        this.sectionHeaderModuleName = name;

        if (height != -1) {
            this.sectionHeight = height;
        }

        if (recyclerView.getAdapter() != null) {
            CRNRecyclerAdapter adapter = (CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter();
            adapter.setSectionView(this.sectionHeaderModuleName, this.sectionHeight);

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Clears every existing header before adding this one, so the list shows at most one header. A
     * null view is recorded but leaves the adapter's headers as they are.
     */
    public void setHeaderView(LRecyclerView recyclerView, View headerView) {
        this.headerView = headerView;

        if (this.headerView != null && recyclerView.getAdapter() != null) {
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).removeAllHeaderView();
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).addHeaderView(this.headerView);
        }
    }

    public void setAlphabetList(ReadableArray alphabetList) {
        this.alphabetList = alphabetList;
    }

    public void setDataSource(LRecyclerView recyclerView, DataSource dataSource) {
        this.dataSource = dataSource;

        if (recyclerView.getAdapter() != null) {
            CRNRecyclerAdapter adapter = (CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter();

            adapter.setDataSource(this.dataSource);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Disabling hides the footer with GONE rather than removing it, so enabling again shows the
     * same footer. Before the footer exists, only the flag is kept.
     */
    public void setEnableLoadMore(LRecyclerView recyclerView, boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;

        if (this.footerView != null) {
            this.footerView.setVisibility(this.enableLoadMore ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnablePullToRefresh(LRecyclerView recyclerView, boolean enablePullToRefresh) {
        this.enablePullToRefresh = enablePullToRefresh;

        if (recyclerView.getAdapter() != null) {
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).setPullRefreshEnabled(this.enablePullToRefresh);
        }
    }

    public void setFooterView(LoadingFooter footerView) {
        this.footerView = footerView;
    }
}
