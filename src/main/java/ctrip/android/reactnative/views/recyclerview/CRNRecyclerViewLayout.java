/*
 * Wraps an LRecyclerView together with a vertical alphabet index TextView that stays hidden until
 * setAlphabetList is called. Touching the index maps the touch Y to one index title, looks up its
 * section, converts it to a flat header position through the DataSource, and scrolls that position
 * to the top after a 100 ms delay. The adapter asks hasAlphabetList whether the index is showing,
 * and if so it does not defer row rendering.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.R;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.foundation.util.StringUtil;

public class CRNRecyclerViewLayout extends FrameLayout {

    private TextView alphabetButton;
    private LRecyclerView recyclerView;

    public LRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean hasAlphabetList() {
        return alphabetButton.getVisibility() == View.VISIBLE;
    }

    /**
     * indexTitles gives the letters top to bottom; mapForSectionIndexTitles maps a title to its
     * section index.
     */
    public void setAlphabetList(final RecyclerViewUpdater viewUpdater, final ReadableArray indexTitles, final ReadableMap mapForSectionIndexTitles) {

        alphabetButton.setVisibility(View.VISIBLE);
        StringBuilder allIndexTitlesBuilder = new StringBuilder();
        for (int index = 0; index < indexTitles.size(); index++) {
            String indexTitle = indexTitles.getString(index);
            if (!StringUtil.isEmpty(indexTitle)) {
                allIndexTitlesBuilder.append(indexTitle);
            }
            // A newline separates every entry, even an empty title, so each title keeps its own
            // line and the touch slot math stays aligned.
            if (index != (indexTitles.size() - 1)) {
                allIndexTitlesBuilder.append("\n");
            }
        }

        alphabetButton.setText(allIndexTitlesBuilder.toString());
        alphabetButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(viewUpdater.dataSource==null){
                    return true;
                }
                try {
                    float y = event.getY();
                    // Example: a 260 px tall index with 26 titles gives unit 10, so a touch at y
                    // 35 selects index 3; touches above or below the view are clamped to the first
                    // or last title.
                    float unit = (float) alphabetButton.getHeight() / indexTitles.size();
                    int index = (int) (y / unit);
                    if (index < 0)
                        index = 0;
                    else if (index >= indexTitles.size()) {
                        index = indexTitles.size() - 1;
                    }
                    final String key = indexTitles.getString(index);

                    // Titles with no section in the map are ignored.
                    if(mapForSectionIndexTitles.hasKey(key)){
                        int sectionIndex = mapForSectionIndexTitles.getInt(key);
                        final int headerPosition = viewUpdater.dataSource.getHeaderPosition(sectionIndex);
                        // -1 means the section has no header position, so no scroll is posted.
                        if(headerPosition!=-1) {
                            getRecyclerView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    moveToPosition(headerPosition + 2);
                                }
                            }, 100);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Every touch is consumed, including when no data source is set or the lookup
                // throws.
                return true;
            }
        });
    }


    /**
     * Scrolls so the given adapter position ends at the top of the list, handling targets above,
     * inside and below the visible range.
     */
    private void moveToPosition(int position) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if(firstItem==position){
            return;
        }

        if (position <= firstItem) {
            getRecyclerView().scrollToPosition(position);
        } else if (position <= lastItem) {
            // A visible target is reached by scrolling by its child's top offset; child index is
            // counted from the first visible item.
            int top = getRecyclerView().getChildAt(position - firstItem).getTop();
            getRecyclerView().scrollBy(0, top);
        } else {
            getRecyclerView().scrollToPosition(position);
        }

        // lay out immediately, then correct the offset if the target is still not at the top
        getRecyclerView().fakeLayout();
        int newFirstItem = layoutManager.findFirstVisibleItemPosition();
        if (newFirstItem != position) {
            // The child index is recomputed from the new first visible item, since the earlier
            // scroll changed which children are attached.
            int top = getRecyclerView().getChildAt(position - newFirstItem).getTop();
            getRecyclerView().scrollBy(0, top);
            getRecyclerView().fakeLayout();
        }

    }


    public CRNRecyclerViewLayout(Context context) {
        super(context);
        inflate(context, R.layout.crn_recycler_view_layout, this);
        recyclerView = findViewById(R.id.list);
        alphabetButton = findViewById(R.id.alphabetButton);
        alphabetButton.setVisibility(View.GONE);
    }

    public TextView getAlphabetButton() {
        return alphabetButton;
    }
}
