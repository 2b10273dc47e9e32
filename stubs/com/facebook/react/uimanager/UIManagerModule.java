// Stand-in for the React Native fork's UI manager, the core module through which the page's JS
// builds its native views: it creates views by JS name through the instance's view managers, sets
// their props (@ReactProp/@ReactPropGroup setters), adds and removes children, lays the tree out
// (a plain column layout: width, height and flex in dp, measure functions for leaves), collects
// the shadow nodes' extra updates, runs UIBlocks and dispatches commands. The view operations of a
// batch run on the UI thread when JS completes the batch (onBatchComplete).
package com.facebook.react.uimanager;

import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final SparseArray<ReactShadowNode> mShadowNodes = new SparseArray<>();
    private final List<Integer> mRootTags = new ArrayList<>();
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final UIViewOperationQueue mOperationsQueue = new UIViewOperationQueue(mNativeViewHierarchyManager);
    private final EventDispatcher mEventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /** What JS reads of each view manager: its commands, constants and event names. */
    @Override
    public Map<String, Object> getConstants() {
        // React Native exports more per view manager here, such as its native props; this stub
        // gives only commands, constants and the two event type maps.
        Map<String, Object> constants = new HashMap<>();
        for (ViewManager viewManager : mViewManagers.values()) {
            Map<String, Object> viewConstants = new HashMap<>();
            putIfNotNull(viewConstants, "Commands", viewManager.getCommandsMap());
            putIfNotNull(viewConstants, "Constants", viewManager.getExportedViewConstants());
            putIfNotNull(viewConstants, "directEventTypes", viewManager.getExportedCustomDirectEventTypeConstants());
            putIfNotNull(viewConstants, "bubblingEventTypes", viewManager.getExportedCustomBubblingEventTypeConstants());
            constants.put(viewManager.getName(), viewConstants);
        }
        return constants;
    }

    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    public UIViewOperationQueue getUIViewOperationQueue() {
        return mOperationsQueue;
    }

    public void addUIBlock(UIBlock block) {
        mOperationsQueue.enqueueUIBlock(block);
    }

    /** A root view the page renders into; its tag is the rootTag JS gets. */
    public void addMeasuredRootView(ViewGroup rootView) {
        // Unlike React Native, which assigns a fresh tag from its own counter, sets it as the
        // view's id and returns it, this stub uses the id the view already has, so that id must be
        // set and unique first.
        int tag = rootView.getId();
        ReactShadowNode rootNode = new ReactShadowNode();
        rootNode.setReactTag(tag);
        rootNode.setViewClassName("Root");
        rootNode.setThemedContext(new ThemedReactContext(getReactApplicationContext(), rootView.getContext()));
        mShadowNodes.put(tag, rootNode);
        mRootTags.add(tag);
        mNativeViewHierarchyManager.addRootView(tag, rootView);
    }

    public void removeRootView(int rootViewTag) {
        ReactShadowNode rootNode = mShadowNodes.get(rootViewTag);
        if (rootNode == null) {
            return;
        }
        while (rootNode.getChildCount() > 0) {
            forgetNode(rootNode.removeChildAt(rootNode.getChildCount() - 1));
        }
        mShadowNodes.remove(rootViewTag);
        mRootTags.remove((Integer) rootViewTag);
        mOperationsQueue.enqueueRemoveRootView(rootViewTag);
        mOperationsQueue.dispatchViewUpdates();
    }

    public ViewManager resolveViewManager(String className) {
        ViewManager viewManager = mViewManagers.get(className);
        if (viewManager == null) {
            throw new IllegalViewOperationException("No ViewManager defined for class " + className);
        }
        return viewManager;
    }

    private ReactShadowNode resolveNode(int tag) {
        ReactShadowNode node = mShadowNodes.get(tag);
        if (node == null) {
            throw new IllegalViewOperationException("Trying to use view with tag " + tag + " which doesn't exist");
        }
        return node;
    }

    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ViewManager viewManager = resolveViewManager(className);
        ReactShadowNode rootNode = resolveNode(rootViewTag);
        ReactShadowNode node = viewManager.createShadowNodeInstance();
        node.setReactTag(tag);
        node.setViewClassName(className);
        node.setThemedContext(rootNode.getThemedContext());
        mShadowNodes.put(tag, node);
        if (props != null) {
            ViewManagerPropertyUpdater.updateProps(node, props);
        }
        mOperationsQueue.enqueueCreateView(rootNode.getThemedContext(), tag, viewManager, props);
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        ReactShadowNode node = resolveNode(tag);
        ViewManagerPropertyUpdater.updateProps(node, props);
        mOperationsQueue.enqueueUpdateProperties(tag, props);
    }

    /** Gives a new view its first children, in order. */
    @ReactMethod
    public void setChildren(int viewTag, ReadableArray childrenTags) {
        manageChildren(viewTag, null, null, childrenTags, null, null);
    }

    /**
     * Moves (moveFrom to moveTo), adds (addChildTags at addAtIndices) and removes (removeFrom, the
     * removed views are dropped) children of a view; null arrays mean none.
     */
    @ReactMethod
    public void manageChildren(int viewTag, ReadableArray moveFrom, ReadableArray moveTo, ReadableArray addChildTags, ReadableArray addAtIndices, ReadableArray removeFrom) {
        // React Native throws an IllegalViewOperationException when paired arrays differ in
        // length; this stub checks neither pair.
        ReactShadowNode parent = resolveNode(viewTag);
        int parentCount = parent.getChildCount();
        List<Integer> removeIndices = new ArrayList<>();
        List<Integer> dropTags = new ArrayList<>();
        Map<Integer, Integer> adds = new TreeMap<>();
        if (moveFrom != null) {
            for (int i = 0; i < moveFrom.size(); i++) {
                removeIndices.add(moveFrom.getInt(i));
                adds.put(moveTo.getInt(i), parent.getChildAt(moveFrom.getInt(i)).getReactTag());
            }
        }
        if (removeFrom != null) {
            for (int i = 0; i < removeFrom.size(); i++) {
                removeIndices.add(removeFrom.getInt(i));
                dropTags.add(parent.getChildAt(removeFrom.getInt(i)).getReactTag());
            }
        }
        if (addChildTags != null) {
            for (int i = 0; i < addChildTags.size(); i++) {
                int index = addAtIndices == null ? parentCount - removeIndices.size() + i : addAtIndices.getInt(i);
                adds.put(index, addChildTags.getInt(i));
            }
        }
        removeIndices.sort(Collections.reverseOrder());
        for (int index : removeIndices) {
            parent.removeChildAt(index);
        }
        for (int dropTag : dropTags) {
            forgetNode(mShadowNodes.get(dropTag));
        }
        for (Map.Entry<Integer, Integer> add : adds.entrySet()) {
            parent.addChildAt(resolveNode(add.getValue()), add.getKey());
        }
        int[] addTags = new int[adds.size()];
        int[] addIndices = new int[adds.size()];
        int i = 0;
        for (Map.Entry<Integer, Integer> add : adds.entrySet()) {
            addIndices[i] = add.getKey();
            addTags[i++] = add.getValue();
        }
        mOperationsQueue.enqueueManageChildren(viewTag, toArray(removeIndices), toArray(dropTags), addTags, addIndices);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private void forgetNode(ReactShadowNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            forgetNode(node.getChildAt(i));
        }
        mShadowNodes.remove(node.getReactTag());
    }

    @ReactMethod
    public void dispatchViewManagerCommand(int reactTag, int commandId, ReadableArray commandArgs) {
        mOperationsQueue.enqueueDispatchCommand(reactTag, commandId, commandArgs);
    }

    /** JS finished a batch: lay the trees out, collect the nodes' updates, run the view operations. */
    @ReactMethod
    public void onBatchComplete() {
        for (int rootTag : mRootTags) {
            ReactShadowNode rootNode = mShadowNodes.get(rootTag);
            // Unlike React Native, which takes the root's size from size changes the root view
            // reports, this stub reads the view's current size and falls back to the screen's
            // pixel size while it is still 0.
            View rootView = mNativeViewHierarchyManager.resolveView(rootTag);
            DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
            float width = rootView.getWidth() > 0 ? rootView.getWidth() : metrics.widthPixels;
            float height = rootView.getHeight() > 0 ? rootView.getHeight() : metrics.heightPixels;
            layout(rootNode, width, height);
            rootNode.setLayout(0, 0, width, height);
            for (int i = 0; i < rootNode.getChildCount(); i++) {
                collectUpdates(rootNode.getChildAt(i));
            }
            rootNode.markUpdateSeen();
        }
        mOperationsQueue.dispatchViewUpdates();
    }

    /** Column layout: children stacked from the top at the node's width; flex children share what is left. */
    private void layout(ReactShadowNode node, float width, float height) {
        if (node.isMeasureDefined() && Float.isNaN(height)) {
            long size = node.getMeasureFunction().measure(node, width, YogaMeasureMode.EXACTLY, Float.NaN, YogaMeasureMode.UNDEFINED);
            height = YogaMeasureOutput.getHeight(size);
        }
        float fixedHeight = 0;
        float flexSum = 0;
        for (int i = 0; i < node.getChildCount(); i++) {
            ReactShadowNode child = node.getChildAt(i);
            if (child.mFlex > 0 && Float.isNaN(child.mStyleHeight) && !Float.isNaN(height)) {
                flexSum += child.mFlex;
            } else {
                layout(child, widthOf(child, width), child.mStyleHeight);
                fixedHeight += child.getLayoutHeight();
            }
        }
        float y = 0;
        for (int i = 0; i < node.getChildCount(); i++) {
            ReactShadowNode child = node.getChildAt(i);
            if (child.mFlex > 0 && Float.isNaN(child.mStyleHeight) && !Float.isNaN(height)) {
                layout(child, widthOf(child, width), Math.max(0, height - fixedHeight) * child.mFlex / flexSum);
            }
            child.setLayout(0, y, child.getLayoutWidth(), child.getLayoutHeight());
            y += child.getLayoutHeight();
        }
        node.setLayout(node.getLayoutX(), node.getLayoutY(), width, Float.isNaN(height) ? y : height);
    }

    private static float widthOf(ReactShadowNode child, float parentWidth) {
        return Float.isNaN(child.mStyleWidth) ? parentWidth : child.mStyleWidth;
    }

    private void collectUpdates(ReactShadowNode node) {
        if (node.hasUpdates()) {
            node.onCollectExtraUpdates(mOperationsQueue);
            if (node.hasNewLayout()) {
                mOperationsQueue.enqueueUpdateLayout(node.getReactTag(), Math.round(node.getLayoutX()), Math.round(node.getLayoutY()),
                        Math.round(node.getLayoutWidth()), Math.round(node.getLayoutHeight()));
            }
            node.markUpdateSeen();
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectUpdates(node.getChildAt(i));
        }
    }
}
