/*
 * Hosts one React Native root view inside each RecyclerView cell, rendering rows with moduleName
 * and section headers with sectionHeaderViewModule, and maps flat positions to section and row
 * through DataSource. The first bind of a holder starts the React application in its root view;
 * later binds reuse the existing root tag and call AppRegistry.runApplication with the new section
 * and row props. While the list is settling fast and no alphabet index is visible, row re-renders
 * are parked in cachedParams and flushed by setScrollState once settling ends. dataSource must be
 * set before items are typed or bound, because needRenderHeader and getItemViewType read it
 * directly.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.AppRegistry;

import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.StringUtil;

public class CRNRecyclerAdapter extends RecyclerView.Adapter<CRNRecyclerAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 8888;
    private String sectionHeaderViewModule;
    private CRNRecyclerViewLayout viewLayout;
    /**
     * Default header height in dp, used when DataSource has no per-section height; 0 means no
     * default.
     */
    private float sectionHeaderHeight = 0;

    public ReactInstanceManager mReactInstanceManager;
    public String moduleName;
    private OnCRNScrollListener scrollListener;
    private View.OnClickListener onClickListener;
    /**
     * Fallback row height in dp, used when DataSource reports a height of 0 or less for a
     * position.
     */
    private float itemHeight;
    public DataSource dataSource;
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Pending runApplication params keyed by root tag; a later bind of the same root view
     * overwrites the entry, so only the latest props are rendered on flush.
     */
    public ArrayMap<Double, WritableNativeMap> cachedParams = new ArrayMap<>();

    public CRNRecyclerAdapter(ReactInstanceManager reactInstanceManager, String module) {
        mReactInstanceManager = reactInstanceManager;
        moduleName = module;
    }

    public void setOnCRNScrollListener(OnCRNScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setViewLayout(CRNRecyclerViewLayout viewLayout) {
        this.viewLayout = viewLayout;
    }

    public void setSectionView(String sectionHeaderViewModule, float sectionHeaderHeight) {
        // Passing -1 keeps the previously set default height while still replacing the module.
        if (sectionHeaderHeight != -1) {
            this.sectionHeaderHeight = sectionHeaderHeight;

        }
        this.sectionHeaderViewModule = sectionHeaderViewModule;
    }

    public void setScrollState(int state){
        this.scrollState=state;
        // once fast settling ends, render every cell whose update was deferred
        if(state!=RecyclerView.SCROLL_STATE_SETTLING){
            for (Double key : cachedParams.keySet()) {
                AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
                WritableNativeMap localParams = cachedParams.get(key);
                appRegistry.runApplication(moduleName, localParams);
            }
            // Cleared after the flush so the same params are not rendered again on the next
            // non-settling state.
            cachedParams.clear();
        }
    }


    public void setDataSource(DataSource data) {
        this.dataSource = data;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        FrameLayout frame = new FrameLayout(viewGroup.getContext());
        ReactRootView rootView = new ReactRootView(viewGroup.getContext());
        frame.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return new ViewHolder(frame);
    }

    public boolean needRenderHeader() {
        // This flag decides whether DataSource counts, rows and heights include header slots, so
        // it must give the same answer in getItemCount, getRowPosition and getItemHeight for
        // positions to line up.
        return !StringUtil.isEmpty(sectionHeaderViewModule) && (sectionHeaderHeight > 0 || (dataSource.sectionHeights != null));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A header view type alone is not enough; when headers are not rendered, the position
        // falls through and is bound as a row.
        if (viewHolder.getItemViewType() == TYPE_HEADER && needRenderHeader()){
            renderSectionView(viewHolder,position);
            return;
        }


        Bundle initialProps = new Bundle();

        initialProps.putInt("section", dataSource.getSectionPosition(position));
        // With headers, e.g. section 0 has 2 rows so section 1's header is at 3; position 5 gives
        // row 5 - 3 - 1 = 1.
        initialProps.putInt("row", dataSource.getRowPosition(position, needRenderHeader()));

        ReactRootView rootView = (ReactRootView) ((FrameLayout) viewHolder.itemView).getChildAt(0);
        double itemHeight = dataSource.getItemHeight(position,needRenderHeader());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.getPixelFromDip((float) (itemHeight <= 0 ? (int) this.itemHeight : itemHeight)));
        viewHolder.itemView.setLayoutParams(params);
        // A root view with no id has no root tag yet, so it is replaced with a fresh one and
        // hasRendered reset, sending the bind through startReactApplication.
        if (rootView.getId() == View.NO_ID) {
            ((FrameLayout) viewHolder.itemView).removeAllViews();
            rootView = new ReactRootView(viewHolder.itemView.getContext());
            ((FrameLayout) viewHolder.itemView).addView(rootView);
            viewHolder.hasRendered=false;
        }
        rootView.setOnClickListener(onClickListener);
        rootView.setClickable(true);

        if(viewHolder.hasRendered) {
            int rootTag = rootView.getId();
            WritableMap initialPropsMap = initialProps != null
                    ? Arguments.fromBundle(initialProps)
                    : Arguments.createMap();
            // runApplication is given the same rootTag and initialProps shape used for the first
            // start, so JS re-renders into the existing root.
            WritableNativeMap localParams=new WritableNativeMap();
            localParams.putDouble("rootTag", rootTag);
            localParams.putMap("initialProps", initialPropsMap);

            // while flinging fast, defer re-rendering until scrolling settles
            if(scrollState==RecyclerView.SCROLL_STATE_SETTLING&&Math.abs(scrollListener.getSpeed()) > 7&&!hasAlphabetList()){
                cachedParams.put((double)rootView.getId(),localParams);
            }else{
                // Drops any parked params for this root so a later flush cannot overwrite this
                // render with older props.
                cachedParams.remove((double) rootView.getId());
                AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
                appRegistry.runApplication(moduleName, localParams);
            }
        } else {
            rootView.startReactApplication(mReactInstanceManager, moduleName, initialProps);
            viewHolder.hasRendered=true;
        }
    }

    private boolean hasAlphabetList(){
        if(viewLayout!=null)
            return viewLayout.hasAlphabetList();
        return false;
    }


    /**
     * Renders a section header the same way rows are rendered, but with only a section prop and
     * never deferred during fast scrolling.
     */
    private void renderSectionView(ViewHolder viewHolder, int position) {
        Bundle initialProps = new Bundle();

        initialProps.putInt("section", dataSource.getSectionPosition(position));

        ReactRootView rootView = (ReactRootView) ((FrameLayout) viewHolder.itemView).getChildAt(0);

        int height = dataSource.getSectionHeaderHeight(position);
        // -1 means DataSource has no height for this header, so the default from setSectionView is
        // used.
        if(height == -1)
            height=(int) this.sectionHeaderHeight;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.getPixelFromDip(height));
        viewHolder.itemView.setLayoutParams(params);


        // An application already attached to the root view is unmounted before the header module
        // is started in it.
        if (!viewHolder.hasRendered || rootView.getId() == 0) {

            if (rootView.getReactInstanceManager() != null) {
                rootView.unmountReactApplication();
            }
            rootView.startReactApplication(mReactInstanceManager, sectionHeaderViewModule, initialProps);
            viewHolder.hasRendered = true;

        } else {
            int rootTag = rootView.getId();
            WritableMap initialPropsMap = initialProps != null
                    ? Arguments.fromBundle(initialProps)
                    : Arguments.createMap();
            WritableNativeMap localParams=new WritableNativeMap();
            localParams.putDouble("rootTag", rootTag);
            localParams.putMap("initialProps", initialPropsMap);

            AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
            appRegistry.runApplication(sectionHeaderViewModule, localParams);
        }
    }

    @Override
    public int getItemCount() {
        // An unset data source shows an empty list.
        return dataSource == null ? 0 : dataSource.getCount(needRenderHeader());
    }

    @Override
    public int getItemViewType(int position) {
        // Header slots are typed only when a header module is set; every other position uses the
        // default type.
        return !StringUtil.isEmpty(sectionHeaderViewModule) && dataSource.isHeaderView(position) ? TYPE_HEADER : super.getItemViewType(position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set once the root view has been started, so later binds re-run the application instead
         * of starting it again.
         */
        boolean hasRendered = false;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
