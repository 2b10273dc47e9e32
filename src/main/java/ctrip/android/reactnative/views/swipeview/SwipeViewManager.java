/*
 * Native side of the swipeable row "CRNSwipeoutView": a SwipeLayout whose React child 0 becomes
 * the right-side drag view and child 1 the content. The open prop travels from the DemoNode shadow
 * node as a SwipeUpdate through updateExtraData. That method schedules the open or close and keeps
 * the update as the view's tag, which addView reads once the content arrives. Swipe callbacks
 * become onSwipeBegin, onOpenStatusChange and onSwipeEnd events. When a row opens with autoClose
 * on, a full-screen mask catches the next touch, then either closes the row or passes the touch
 * on.
 */
package ctrip.android.reactnative.views.swipeview;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.events.OnOpenStatusChangeEvent;
import ctrip.android.reactnative.events.OnSwipeBeginEvent;
import ctrip.android.reactnative.events.OnSwipeEndEvent;
import ctrip.business.util.DeviceInfoUtil;

import java.util.Map;
import java.util.WeakHashMap;

public class SwipeViewManager extends ViewGroupManager<SwipeLayout> {
    /**
     * Fallback open state for content added before any SwipeUpdate tag exists; this class never
     * assigns it, so it stays false.
     */
    private boolean initOpenStatus;
    /** Each row's maxRightSpacing in pixels; rows may be created before any of them gets children. */
    private final Map<SwipeLayout, Integer> maxRight = new WeakHashMap<>();
    /**
     * Shared by every row this manager creates; each createViewInstance overwrites it, and the
     * listeners read it when an event fires.
     */
    private EventDispatcher eventDispatcher;

    @Override
    public String getName() {
        return "CRNSwipeoutView";
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new DemoNode();
    }

    @Override
    public Class<DemoNode> getShadowNodeClass() {
        return DemoNode.class;
    }

    /**
     * Runs on the UI thread with the SwipeUpdate queued by DemoNode. After scheduling the open or
     * close, it stores the update as the tag so a later addView can reuse its open flag. Once the
     * view is laid out and the node's layout height (pixels) differs from the view height, it sets
     * the node's style height to that layout height in dp; for example, 300 px at density 3 gives
     * setHeight(100).
     */
    @Override
    public void updateExtraData(SwipeLayout root, Object extraData) {
        super.updateExtraData(root, extraData);
        if (extraData instanceof SwipeUpdate) {
            SwipeUpdate swipeUpdate = (SwipeUpdate) extraData;
            doOpen(root, swipeUpdate.open);
            root.setTag(swipeUpdate);
            if (root.getHeight() > 0) {
                SwipeUpdate taggedUpdate = (SwipeUpdate) root.getTag();
                if (taggedUpdate.node.getLayoutHeight() != root.getHeight()) {
                    taggedUpdate.node.setHeight(taggedUpdate.node.getLayoutHeight() / root.getContext().getResources().getDisplayMetrics().density);
                }
            }
        }
    }

    @Override
    protected SwipeLayout createViewInstance(final ThemedReactContext reactContext) {
        final SwipeLayout swipeLayout = new SwipeLayout(reactContext);
        eventDispatcher = reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher();
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            // Per-row flag set when an open drag starts and cleared on release, so onSwipeEnd only
            // follows a gesture that began opening.
            boolean isNowOpen = false;

            @Override
            public void onStartOpen(SwipeLayout layout) {
                isNowOpen = true;
                eventDispatcher.dispatchEvent(new OnSwipeBeginEvent(swipeLayout.getId()));
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                eventDispatcher.dispatchEvent(new OnOpenStatusChangeEvent(swipeLayout.getId(), true));
                // The mask is only added after the row is fully open.
                addMaskView(layout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                eventDispatcher.dispatchEvent(new OnOpenStatusChangeEvent(swipeLayout.getId(), false));
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                if (isNowOpen) {
                    eventDispatcher.dispatchEvent(new OnSwipeEndEvent(swipeLayout.getId()));
                    isNowOpen = false;
                }
            }
        });
        return swipeLayout;
    }

    /**
     * Builds the view's screen rectangle from its on-screen origin and current size; a view at
     * (10, 200) of size 300x80 gives RectF(10, 200, 310, 280).
     */
    public static RectF calcViewScreenLocation(View view) {
        if (view == null) {
            return null;
        } else {
            // 获取控件当前的位置坐标
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
    }

    private void addMaskView(final SwipeLayout swipeLayout) {
        // Needs both children present and autoClose on. The mask matches the activity's content
        // frame and is added last, so it draws above and receives touches first.
        if (swipeLayout.getChildCount() == 2 && swipeLayout.isAutoClose()) {
            final ViewGroup group = findActivityContext(swipeLayout).getWindow().findViewById(android.R.id.content);
            final View maskView = new View(swipeLayout.getContext());
            maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = true;
                    // Index 0 holds the view that addRightView inserts. If it is null, the touch
                    // is consumed and the mask stays.
                    View card = swipeLayout.getChildAt(0);
                    if (card != null) {
                        // A touch outside that view closes the row and drops the mask. A touch
                        // inside drops the mask, forwards the event to the view and returns false
                        // so the touch is not consumed.
                        if (!calcViewScreenLocation(card).contains((int) event.getRawX(), (int) event.getRawY())) {
                            doOpen(swipeLayout, false);
                            group.removeView(maskView);
                        } else {
                            group.removeView(maskView);
                            card.onTouchEvent(event);
                            result = false;
                        }
                    }
                    return result;
                }
            });
            group.addView(maskView, group.getChildCount());
        }
    }

    /**
     * Walks the base-context chain until its base is a CtripBaseActivity. Each link on the way
     * must be a ThemedReactContext, or the cast throws ClassCastException.
     */
    private CtripBaseActivity findActivityContext(SwipeLayout swipeLayout) {
        ThemedReactContext reactContext = (ThemedReactContext) swipeLayout.getContext();
        while (!(reactContext.getBaseContext() instanceof CtripBaseActivity)) {
            reactContext = (ThemedReactContext) reactContext.getBaseContext();
        }
        return (CtripBaseActivity) reactContext.getBaseContext();
    }

    /**
     * Shadow node holding the open prop; markUpdated makes the node collect extra updates, so the
     * current flag is queued for updateExtraData.
     */
    public static class DemoNode extends LayoutShadowNode {
        private boolean open;

        @ReactProp(name = "open", defaultBoolean = false)
        public void open(boolean value) {
            this.open = value;
            markUpdated();
        }

        @Override
        public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
            super.onCollectExtraUpdates(uiViewOperationQueue);
            // Sends the node itself along so updateExtraData can read and adjust its layout
            // height.
            uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), new SwipeUpdate(open, this));
        }
    }

    @ReactProp(name = "maxRightSpacing")
    public void setMaxRightSpacing(SwipeLayout view, float maxRightSpacing) {
        // Stored rather than applied, because the right view may not exist yet; the weak keys drop
        // rows once their views are collected. A later change does not resize a right view that
        // was already added.
        maxRight.put(view, DeviceInfoUtil.getPixelFromDip(maxRightSpacing));
    }

    @ReactProp(name = "autoClose", defaultBoolean = true)
    public void autoClose(SwipeLayout view, boolean autoClose) {
        view.setAutoClose(autoClose);
    }

    @Override
    public void addView(final SwipeLayout parent, View child, int index) {
        // Only React indices 0 and 1 are handled; children at any other index are not attached.
        if (index == 0) {
            addRightView(parent, child);
        } else if (index == 1) {
            addContentView(parent, child);
            // Applies the initial open state once the content exists: the row's open prop when it
            // has already arrived.
            doOpen(parent, parent.getTag() instanceof SwipeUpdate ? ((SwipeUpdate) parent.getTag()).open : initOpenStatus);
        }
    }

    private void addRightView(final SwipeLayout parent, final View child) {
        parent.addView(child, 0);// add as first view
        Integer right = maxRight.get(parent);
        // The width is 0 when maxRightSpacing was never set; the height matches the parent.
        child.setLayoutParams(new FrameLayout.LayoutParams(right == null ? 0 : right, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addDrag(SwipeLayout.DragEdge.Right, child);
    }

    private void addContentView(final SwipeLayout parent, final View child) {
        parent.addView(child, 1);// add as second view
    }

    private void doOpen(final SwipeLayout swipeLayout, final boolean open) {
        // Posting defers the call by 100 ms on the view's UI thread. Any number of calls may
        // queue, and they run in posting order.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    swipeLayout.open(true);
                } else {
                    swipeLayout.close(true);
                }
            }
        }, 100);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is exported as a direct event whose JS registration name matches its event
        // name.
        return MapBuilder.of(
                "onOpenStatusChange",
                MapBuilder.of("registrationName", "onOpenStatusChange"),
                "onSwipeEnd",
                MapBuilder.of("registrationName", "onSwipeEnd"),
                "onSwipeBegin",
                MapBuilder.of("registrationName", "onSwipeBegin")
        );
    }

    /**
     * Payload from DemoNode to updateExtraData, also kept as the row view's tag.
     */
    public static class SwipeUpdate {
        public boolean open;
        public DemoNode node;

        public SwipeUpdate(boolean open, DemoNode node) {
            this.open = open;
            this.node = node;
        }
    }
}
