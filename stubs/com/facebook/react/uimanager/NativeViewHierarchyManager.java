// Stand-in for the React Native fork: the native views of a page by tag, and the UI-thread
// operations on them (create, props, children, layout, commands, drop).
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * Unlike React Native, whose manager lays each view out by measuring it with exact specs and
 * calling layout at its x and y, this stub writes the frame into ReactLayoutParams (size plus left
 * and top margins) and leaves positioning to the parent's own layout pass.
 */
public class NativeViewHierarchyManager {
    /** The size and place React gave a view; a view whose manager set other params keeps those. */
    public static class ReactLayoutParams extends FrameLayout.LayoutParams {
        public ReactLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final SparseArray<View> mTagsToViews = new SparseArray<>();
    private final SparseArray<ViewManager> mTagsToViewManagers = new SparseArray<>();
    private final SparseArray<ViewGroup> mRootViews = new SparseArray<>();

    public final View resolveView(int tag) {
        View view = mTagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }

    public final ViewManager resolveViewManager(int tag) {
        ViewManager viewManager = mTagsToViewManagers.get(tag);
        if (viewManager == null) {
            throw new IllegalViewOperationException("ViewManager for tag " + tag + " could not be found");
        }
        return viewManager;
    }

    /**
     * Unlike React Native, which also registers a root view manager under the root tag, this stub
     * stores no manager here, so resolveViewManager on a root tag throws; manageChildren and
     * updateLayout check mRootViews instead.
     */
    void addRootView(int tag, ViewGroup rootView) {
        mTagsToViews.put(tag, rootView);
        mRootViews.put(tag, rootView);
    }

    @SuppressWarnings("unchecked")
    void createView(ThemedReactContext themedContext, int tag, ViewManager viewManager, ReadableMap props) {
        View view = viewManager.createView(themedContext);
        view.setId(tag);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ReactLayoutParams(0, 0));
        }
        mTagsToViews.put(tag, view);
        mTagsToViewManagers.put(tag, viewManager);
        updateProperties(tag, props);
    }

    @SuppressWarnings("unchecked")
    void updateProperties(int tag, ReadableMap props) {
        ViewManager viewManager = resolveViewManager(tag);
        View view = resolveView(tag);
        if (props != null) {
            ViewManagerPropertyUpdater.updateProps(viewManager, view, props);
        }
        viewManager.onAfterUpdateTransaction(view);
    }

    @SuppressWarnings("unchecked")
    void updateExtraData(int tag, Object extraData) {
        resolveViewManager(tag).updateExtraData(resolveView(tag), extraData);
    }

    /** Removes the children at removeIndices (descending), then adds the tags at their indices. */
    @SuppressWarnings("unchecked")
    void manageChildren(int tag, int[] removeIndices, int[] dropTags, int[] addTags, int[] addIndices) {
        ViewGroup parent = (ViewGroup) resolveView(tag);
        ViewGroupManager parentManager = mRootViews.get(tag) != null ? null : (ViewGroupManager) resolveViewManager(tag);
        for (int index : removeIndices) {
            if (parentManager == null) {
                parent.removeViewAt(index);
            } else {
                parentManager.removeViewAt(parent, index);
            }
        }
        for (int dropTag : dropTags) {
            dropView(resolveView(dropTag));
        }
        for (int i = 0; i < addTags.length; i++) {
            View child = resolveView(addTags[i]);
            if (parentManager == null) {
                parent.addView(child, addIndices[i]);
            } else {
                parentManager.addView(parent, child, addIndices[i]);
            }
        }
    }

    /**
     * Gives a view its place in its parent. In React's own containers (a root view, RCTView) React
     * places every child; in a manager's view group the manager's own params for a child stand. A
     * view that no parent holds (a marker's callout) keeps React's size in its params for where it
     * is shown later.
     */
    void updateLayout(int tag, int x, int y, int width, int height) {
        View view = resolveView(tag);
        ViewParent parent = view.getParent();
        boolean reactContainer = parent == null || parent instanceof ReactViewGroup
                || (parent instanceof View && mRootViews.get(((View) parent).getId()) == parent);
        if (reactContainer && !(view.getLayoutParams() instanceof ReactLayoutParams)) {
            view.setLayoutParams(new ReactLayoutParams(width, height));
        }
        if (view.getLayoutParams() instanceof ReactLayoutParams) {
            ReactLayoutParams params = (ReactLayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            params.leftMargin = x;
            params.topMargin = y;
            view.setLayoutParams(params);
        }
    }

    @SuppressWarnings("unchecked")
    void dispatchCommand(int tag, int commandId, ReadableArray args) {
        View view = mTagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to send command to a non-existing view with tag " + tag);
        }
        resolveViewManager(tag).receiveCommand(view, commandId, args);
    }

    @SuppressWarnings("unchecked")
    void dropView(View view) {
        int tag = view.getId();
        ViewManager viewManager = mTagsToViewManagers.get(tag);
        if (viewManager instanceof ViewGroupManager) {
            ViewGroupManager groupManager = (ViewGroupManager) viewManager;
            for (int i = groupManager.getChildCount((ViewGroup) view) - 1; i >= 0; i--) {
                View child = groupManager.getChildAt((ViewGroup) view, i);
                if (child != null && mTagsToViews.get(child.getId()) == child) {
                    dropView(child);
                }
            }
            groupManager.removeAllViews((ViewGroup) view);
        }
        if (viewManager != null) {
            viewManager.onDropViewInstance(view);
        }
        mTagsToViews.remove(tag);
        mTagsToViewManagers.remove(tag);
    }

    void removeRootView(int rootTag) {
        ViewGroup rootView = mRootViews.get(rootTag);
        if (rootView == null) {
            return;
        }
        for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
            View child = rootView.getChildAt(i);
            if (mTagsToViews.get(child.getId()) == child) {
                dropView(child);
            }
        }
        rootView.removeAllViews();
        mRootViews.remove(rootTag);
        mTagsToViews.remove(rootTag);
    }
}
