/*
 * Exposes a pull-to-refresh, load-more list to React Native as the native component CRNListView,
 * built from a CRNRecyclerViewLayout that wraps an LRecyclerView. createViewInstance wires the
 * refresh and scroll-state listeners, while the row adapter, header, footer and heights only take
 * effect once reactModuleForCell supplies a cell module. Each prop setter goes through the
 * RecyclerViewUpdater kept in the list view's plain tag, which records the value and pushes it to
 * the adapter if one already exists. setRowModule then replays the recorded values, so props may
 * arrive in any order. Refresh, row clicks and footer clicks go back to JavaScript as events keyed
 * by the layout's view id.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnLoadMoreEvent;
import ctrip.android.reactnative.events.OnSelectEvent;
import ctrip.android.reactnative.events.OnStartRefreshingEvent;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerViewAdapter;
import ctrip.android.reactnative.views.recyclerview.xrecycler.view.LoadingFooter;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

import javax.annotation.Nullable;

public class RecyclerViewManager extends ViewGroupManager<CRNRecyclerViewLayout> {
    @Override
    public String getName() {
        return "CRNListView";
    }

    /**
     * Builds the layout with no adapter yet, so rows appear only after setRowModule runs. The
     * scroll listener is parked under the R.id.rn_frame_file keyed tag, apart from the plain tag
     * that holds the RecyclerViewUpdater, so setRowModule can hand it to the adapter it creates
     * later.
     */
    @Override
    protected CRNRecyclerViewLayout createViewInstance(final ThemedReactContext context) {
        final CRNRecyclerViewLayout viewLayout = new CRNRecyclerViewLayout(context);
        final LRecyclerView listView = viewLayout.getRecyclerView();
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        listView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onBottom() {

            }

            // Pulling down only notifies JavaScript with the layout's id; the refresh indicator
            // keeps showing until the finishRefresh prop calls refreshComplete.
            @Override
            public void onRefresh() {
                ((ThemedReactContext) listView.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new OnStartRefreshingEvent(viewLayout.getId()));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);

        OnCRNScrollListener scrollListener = new OnCRNScrollListener() {
            // Forwards each scroll state change to the inner CRNRecyclerAdapter, reached through
            // the LRecyclerViewAdapter wrapper that setRowModule installs.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                CRNRecyclerAdapter adapter = (CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter();
                adapter.setScrollState(newState);
            }
        };

        listView.setOnScrollListener(scrollListener);
        listView.setTag(R.id.rn_frame_file, scrollListener);

        return viewLayout;
    }

    /**
     * An empty module name leaves the list without an adapter. Otherwise a new CRNRecyclerAdapter
     * is built against the hosting CRNBaseActivity's ReactInstanceManager, so the context's base
     * context must be that activity or the cast fails. Setting the prop again replaces the adapter
     * and adds a new footer.
     */
    @ReactProp(name = "reactModuleForCell")
    public void setRowModule(final CRNRecyclerViewLayout viewLayout, String name) {
        if (StringUtil.isEmpty(name)) {
            return;
        }

        final LRecyclerView listView = viewLayout.getRecyclerView();

        final CRNRecyclerAdapter adapter = new CRNRecyclerAdapter(
                ((CRNBaseActivity) ((ThemedReactContext) listView.getContext()).getBaseContext()).getReactInstanceManager(),
                name);

        // The wrapper adds header, footer and refresh-row support around the row adapter; every
        // later lookup reaches the row adapter through getInnerAdapter.
        LRecyclerViewAdapter recyclerAdapter = new LRecyclerViewAdapter(
                ((ThemedReactContext) listView.getContext()).getBaseContext(),
                adapter);
        listView.setAdapter(recyclerAdapter);

        adapter.setViewLayout(viewLayout);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ThemedReactContext) listView.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new OnSelectEvent(viewLayout.getId()));
            }
        });

        // Retrieves the scroll listener that createViewInstance stored under the keyed tag.
        adapter.setOnCRNScrollListener((OnCRNScrollListener) listView.getTag(R.id.rn_frame_file));

        // Pull-to-refresh is switched on for the list view here; the recorded
        // enablePullDownToRefresh value is applied to the wrapper adapter in the replay below.
        listView.setRefreshProgressStyle(22);
        listView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        listView.setPullRefreshEnabled(true);

        final LoadingFooter footerView = new LoadingFooter(listView.getContext());
        footerView.setState(LoadingFooter.State.Normal);

        ((LRecyclerViewAdapter) listView.getAdapter()).addFooterView(footerView);

        // A click while the footer is already Loading does nothing, so repeated taps send one
        // onLoadMore until the loadMoreState prop moves the footer back to normal or done.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerView.getState() != LoadingFooter.State.Loading) {
                    footerView.setState(LoadingFooter.State.Loading);
                    ((ThemedReactContext) listView.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            new OnLoadMoreEvent(viewLayout.getId()));
                }
            }
        });

        // The footer must be registered before the replay: getViewUpdater creates the updater if
        // none exists, and the replayed setEnableLoadMore below can only show or hide a footer it
        // already holds.
        RecyclerViewUpdater.getViewUpdater(listView).setFooterView(footerView);

        // Replays every value recorded while no adapter existed into the new adapter, in this
        // order, then refreshes the list once. For example, a rowHeight of 60 sent before
        // reactModuleForCell reaches the adapter here through updater.itemHeight, and a list whose
        // rowHeight never arrived gets the updater's default of 100.
        if (listView.getTag() != null && listView.getTag() instanceof RecyclerViewUpdater) {
            RecyclerViewUpdater updater = (RecyclerViewUpdater) listView.getTag();

            adapter.setDataSource(updater.dataSource);

            adapter.setItemHeight(updater.itemHeight);

            updater.setEnableLoadMore(listView, updater.enableLoadMore);

            updater.setEnablePullToRefresh(listView, updater.enablePullToRefresh);

            updater.setSectionHeight(listView, updater.sectionHeaderModuleName, updater.sectionHeight);

            updater.setSectionHeights(viewLayout.getRecyclerView(), updater.sectionHeights);

            updater.setItemHeights(viewLayout.getRecyclerView(), updater.itemHeights);

            // Re-attaches a header added through addView before the adapter existed.
            RecyclerViewUpdater.getViewUpdater(listView).setHeaderView(listView, updater.headerView);

            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param viewLayout       the list layout
     * @param dataSourceDetail map holding "dataSource" and optionally
     *                         "rowHeight", "rowHeights", "sectionHeaderHeight"
     *                         and "sectionHeaderHeights"
     */
    @ReactProp(name = "dataSource")
    public void setDataSource(final CRNRecyclerViewLayout viewLayout, final ReadableMap dataSourceDetail) {
        final LRecyclerView listView = viewLayout.getRecyclerView();
        // The nested dataSource map is required. Each optional height key is applied only when
        // present and not null, and only after the data source is set, because the updater's
        // setItemHeights and setSectionHeights skip the data source while it is missing.
        DataSource dataSource = DataSource.parse(dataSourceDetail.getMap("dataSource"));

        RecyclerViewUpdater.getViewUpdater(listView).setDataSource(listView, dataSource);

        if (dataSourceDetail.hasKey("rowHeight") && !dataSourceDetail.isNull("rowHeight")) {
            this.setItemHeight(viewLayout, (float) dataSourceDetail.getDouble("rowHeight"));
        }

        if (dataSourceDetail.hasKey("rowHeights") && !dataSourceDetail.isNull("rowHeights")) {
            this.setItemHeights(viewLayout, dataSourceDetail.getMap("rowHeights"));
        }

        // This path keeps the current section module name, so the height reaches the adapter only
        // if a module name was already set through reactModuleForSectionHeader.
        if (dataSourceDetail.hasKey("sectionHeaderHeight") && !dataSourceDetail.isNull("sectionHeaderHeight")) {
            float sectionHeaderHeight = (float) dataSourceDetail.getDouble("sectionHeaderHeight");

            RecyclerViewUpdater.getViewUpdater(listView).setSectionHeight(listView, sectionHeaderHeight);
        }

        if (dataSourceDetail.hasKey("sectionHeaderHeights") && !dataSourceDetail.isNull("sectionHeaderHeights")) {
            this.setSectionHeaders(viewLayout, dataSourceDetail.getMap("sectionHeaderHeights"));
        }
    }

    @ReactProp(name = "rowHeight")
    public void setItemHeight(CRNRecyclerViewLayout viewLayout, float height) {
        final LRecyclerView listView = viewLayout.getRecyclerView();

        RecyclerViewUpdater.getViewUpdater(listView).setItemHeight(listView, height);
    }

    @ReactProp(name = "enableLoadMore")
    public void enableLoadMore(CRNRecyclerViewLayout viewLayout, boolean enableLoadMore) {
        final LRecyclerView listView = viewLayout.getRecyclerView();

        RecyclerViewUpdater.getViewUpdater(listView).setEnableLoadMore(listView, enableLoadMore);
    }

    @ReactProp(name = "enablePullDownToRefresh")
    public void enablePullToRefresh(CRNRecyclerViewLayout viewLayout, boolean enablePullToRefresh) {
        final LRecyclerView listView = viewLayout.getRecyclerView();

        RecyclerViewUpdater.getViewUpdater(listView).setEnablePullToRefresh(listView, enablePullToRefresh);
    }

    /**
     * The boolean value is not read: any update of this prop ends the refresh animation, and the
     * update is ignored while no adapter is set.
     */
    @ReactProp(name = "finishRefresh")
    public void completeRefresh(CRNRecyclerViewLayout viewLayout, boolean completeRefresh) {
        final LRecyclerView listView = viewLayout.getRecyclerView();

        if (listView.getAdapter() != null) {
            listView.refreshComplete();
        }
    }

    /**
     * Maps normal, loading and done, ignoring case, to the footer states Normal, Loading and
     * TheEnd. Any other string, or a value arriving before setRowModule created the footer, leaves
     * the footer as it is.
     */
    @ReactProp(name = "loadMoreState")
    public void completeLoadMore(CRNRecyclerViewLayout viewLayout, String state) {
        final LRecyclerView listView = viewLayout.getRecyclerView();

        if (RecyclerViewUpdater.getViewUpdater(listView).footerView != null) {
            if (StringUtil.equalsIgnoreCase("normal", state)) {
                RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.Normal);
            } else if (StringUtil.equalsIgnoreCase("loading", state)) {
                RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.Loading);
            } else if (StringUtil.equalsIgnoreCase("done", state)) {
                RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.TheEnd);
            }
        }
    }

    /**
     * Expects indexTitles and mapForSectionIndexTitles; an exception from reading them or building
     * the index is logged rather than passed on to the bridge.
     */
    @ReactProp(name = "sectionTitles")
    public void setAlphabetButton(CRNRecyclerViewLayout viewLayout, ReadableMap sectionTitles) {
        try {
            ReadableArray titles = sectionTitles.getArray("indexTitles");
            ReadableMap indexForList = sectionTitles.getMap("mapForSectionIndexTitles");

            viewLayout.setAlphabetList(RecyclerViewUpdater.getViewUpdater(viewLayout.getRecyclerView()), titles, indexForList);
        } catch (Exception e) {
            LogUtil.e("error when setAlphabetButton", e);
        }
    }

    /**
     * Without sectionHeaderModuleName the prop is ignored. A missing height is passed as -1, which
     * the updater treats as keeping the current section height.
     */
    @ReactProp(name = "reactModuleForSectionHeader")
    public void setSectionHeader(CRNRecyclerViewLayout viewLayout, ReadableMap sectionHeader) {
        if (sectionHeader.hasKey("sectionHeaderModuleName")) {
            String name = sectionHeader.getString("sectionHeaderModuleName");
            float height = sectionHeader.hasKey("sectionHeaderHeight") ? (float) sectionHeader.getDouble("sectionHeaderHeight") : -1.0f;

            final LRecyclerView listView = viewLayout.getRecyclerView();
            RecyclerViewUpdater.getViewUpdater(listView).setSectionHeight(listView, name, height);
        }
    }

    @ReactProp(name = "sectionHeaderHeights")
    public void setSectionHeaders(CRNRecyclerViewLayout viewLayout, ReadableMap sectionHeights) {
        RecyclerViewUpdater.getViewUpdater(viewLayout.getRecyclerView()).setSectionHeights(viewLayout.getRecyclerView(), sectionHeights);
    }

    @ReactProp(name = "rowHeights")
    public void setItemHeights(CRNRecyclerViewLayout viewLayout, ReadableMap itemHeights) {
        RecyclerViewUpdater.getViewUpdater(viewLayout.getRecyclerView()).setItemHeights(viewLayout.getRecyclerView(), itemHeights);
    }

    /**
     * The x value is used as an item position: 2 is added and the sum truncated, so x 3.6 scrolls
     * to position 5. The list is then refreshed and laid out again through fakeLayout.
     */
    @ReactProp(name = "scrollTo")
    public void scrollTo(CRNRecyclerViewLayout viewLayout, ReadableMap point) {
        double x = point.getDouble("x");
        point.getDouble("y");

        final LRecyclerView listView = viewLayout.getRecyclerView();
        if (listView.getLayoutManager() != null && listView.getAdapter() != null) {
            listView.getLayoutManager().scrollToPosition((int) (x + 2.0));
            listView.getAdapter().notifyDataSetChanged();
            if (listView != null) {
                listView.fakeLayout();
            }
        }
    }

    /**
     * React children are not added as child views. Each one becomes the list header, replacing any
     * header already on the adapter, or is stored until setRowModule attaches it.
     */
    @Override
    public void addView(CRNRecyclerViewLayout parent, View child, int index) {
        LRecyclerView listView = parent.getRecyclerView();
        RecyclerViewUpdater.getViewUpdater(listView).setHeaderView(listView, child);
    }

    /**
     * Registers onPullDownToRefresh and onLoadMore as direct events under the same JavaScript prop
     * names.
     */
    @Nullable
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of("onPullDownToRefresh", MapBuilder.of("registrationName", "onPullDownToRefresh"),
                "onLoadMore", MapBuilder.of("registrationName", "onLoadMore"));
    }
}
