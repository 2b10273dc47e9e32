// Stand-in for the React Native fork: the layout-side twin of one native view. It keeps the node's
// style size, its children and its computed layout (pixels); a leaf whose content gives its size has
// a measure function. UIManagerModule lays the tree out after each batch.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaNodeAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike React Native, whose shadow node wraps a Yoga node that computes flexbox layout, this stub
 * keeps plain style and layout fields that UIManagerModule's own column layout fills.
 */
public class ReactShadowNode implements YogaNodeAPI {
    private int mReactTag;
    private String mViewClassName;
    private ThemedReactContext mThemedContext;
    private ReactShadowNode mParent;
    private final List<ReactShadowNode> mChildren = new ArrayList<>();
    private YogaMeasureFunction mMeasureFunction;
    private boolean mNodeUpdated = true;
    private boolean mHasNewLayout;
    float mStyleWidth = Float.NaN;
    float mStyleHeight = Float.NaN;
    float mFlex;
    private float mLayoutX;
    private float mLayoutY;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public ReactShadowNode() {
    }

    public final int getReactTag() {
        return mReactTag;
    }

    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    public final String getViewClass() {
        return mViewClassName;
    }

    public void setViewClassName(String viewClassName) {
        mViewClassName = viewClassName;
    }

    public final ThemedReactContext getThemedContext() {
        return mThemedContext;
    }

    public void setThemedContext(ThemedReactContext themedContext) {
        mThemedContext = themedContext;
    }

    public final ReactShadowNode getParent() {
        return mParent;
    }

    public final int getChildCount() {
        return mChildren.size();
    }

    public final ReactShadowNode getChildAt(int i) {
        return mChildren.get(i);
    }

    public void addChildAt(ReactShadowNode child, int i) {
        if (child.mParent != null) {
            throw new IllegalStateException("Tried to add child that already has a parent! Remove it from its parent first.");
        }
        mChildren.add(i, child);
        child.mParent = this;
        markUpdated();
    }

    public ReactShadowNode removeChildAt(int i) {
        ReactShadowNode removed = mChildren.remove(i);
        removed.mParent = null;
        markUpdated();
        return removed;
    }

    public final int indexOf(ReactShadowNode child) {
        return mChildren.indexOf(child);
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }

    public final YogaMeasureFunction getMeasureFunction() {
        return mMeasureFunction;
    }

    public final boolean isMeasureDefined() {
        return mMeasureFunction != null;
    }

    /** The node has something new for its view: extra updates are collected in the next batch. */
    public final void markUpdated() {
        // React Native also passes markUpdated up to the parent; this stub marks only this node,
        // which works because collectUpdates visits every node anyway.
        mNodeUpdated = true;
    }

    public void dirty() {
        markUpdated();
    }

    public final boolean hasUpdates() {
        return mNodeUpdated || mHasNewLayout;
    }

    public final void markUpdateSeen() {
        mNodeUpdated = false;
        mHasNewLayout = false;
    }

    public final boolean hasNewLayout() {
        return mHasNewLayout;
    }

    /** Called in each batch for an updated node: it may queue extra data for its view. */
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }

    public void setStyleWidth(float widthPx) {
        mStyleWidth = widthPx;
        markUpdated();
    }

    public void setStyleHeight(float heightPx) {
        mStyleHeight = heightPx;
        markUpdated();
    }

    public void setFlex(float flex) {
        mFlex = flex;
        markUpdated();
    }

    void setLayout(float x, float y, float width, float height) {
        if (x != mLayoutX || y != mLayoutY || width != mLayoutWidth || height != mLayoutHeight) {
            mLayoutX = x;
            mLayoutY = y;
            mLayoutWidth = width;
            mLayoutHeight = height;
            mHasNewLayout = true;
        }
    }

    @Override
    public float getLayoutX() {
        return mLayoutX;
    }

    @Override
    public float getLayoutY() {
        return mLayoutY;
    }

    @Override
    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    @Override
    public float getLayoutHeight() {
        return mLayoutHeight;
    }
}
