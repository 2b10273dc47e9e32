// Stand-in for the React Native fork: the view operations of one batch, run in order on the UI
// thread when the batch completes.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one batch's view operations as closures and, when dispatchViewUpdates runs, runs them
 * in order on the UI thread through UiThreadUtil.runOnUiThread, whereas React Native's queue runs
 * its batches from a Choreographer frame callback.
 */
public class UIViewOperationQueue {
    private final NativeViewHierarchyManager mNativeViewHierarchyManager;
    private List<Runnable> mOperations = new ArrayList<>();

    UIViewOperationQueue(NativeViewHierarchyManager nativeViewHierarchyManager) {
        mNativeViewHierarchyManager = nativeViewHierarchyManager;
    }

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return mNativeViewHierarchyManager;
    }

    public void enqueueUpdateExtraData(final int reactTag, final Object extraData) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.updateExtraData(reactTag, extraData);
            }
        });
    }

    public void enqueueUIBlock(final UIBlock block) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                block.execute(mNativeViewHierarchyManager);
            }
        });
    }

    void enqueueCreateView(final ThemedReactContext themedContext, final int tag, final ViewManager viewManager, final ReadableMap props) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.createView(themedContext, tag, viewManager, props);
            }
        });
    }

    void enqueueUpdateProperties(final int tag, final ReadableMap props) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.updateProperties(tag, props);
            }
        });
    }

    void enqueueManageChildren(final int tag, final int[] removeIndices, final int[] dropTags, final int[] addTags, final int[] addIndices) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.manageChildren(tag, removeIndices, dropTags, addTags, addIndices);
            }
        });
    }

    void enqueueUpdateLayout(final int tag, final int x, final int y, final int width, final int height) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.updateLayout(tag, x, y, width, height);
            }
        });
    }

    void enqueueDispatchCommand(final int tag, final int commandId, final ReadableArray args) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.dispatchCommand(tag, commandId, args);
            }
        });
    }

    void enqueueRemoveRootView(final int rootTag) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mNativeViewHierarchyManager.removeRootView(rootTag);
            }
        });
    }

    /** Hands this batch's operations to the UI thread. */
    void dispatchViewUpdates() {
        final List<Runnable> batch = mOperations;
        mOperations = new ArrayList<>();
        if (batch.isEmpty()) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Runnable operation : batch) {
                    operation.run();
                }
            }
        });
    }
}
