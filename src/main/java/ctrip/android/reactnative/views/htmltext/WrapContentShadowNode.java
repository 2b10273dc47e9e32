/*
 * Lays out HTML text as a Yoga leaf by rendering it into a temporary HtmlTextView and measuring
 * that view under the constraints Yoga gives. The measure function stores the last width and
 * height modes and the parent size. Those values are reused when the HTML prop changes and are
 * sent, together with the config values, to the real view as one HtmlTextUpdate in
 * onCollectExtraUpdates. The html setter can re-measure only after Yoga has measured this node at
 * least once.
 */
package ctrip.android.reactnative.views.htmltext;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.StringUtil;

/**
 * ShadowNode 和 HtmlTextView的配置设置，都通过HtmlTextUpdate传递
 */

public class WrapContentShadowNode extends LayoutShadowNode {
    public String html;
    /**
     * These stay at -1 until the config prop supplies values.
     */
    private float imageWidth = -1;
    private float imageHeight = -1;
    private float fontSize = -1;
    private int maxLines = -1;
    private String fontColor;
    /**
     * These are null until the first Yoga measure, and they gate re-measuring in setHtml.
     */
    private YogaMeasureMode widthMode;
    private YogaMeasureMode heightMode;
    /**
     * These are the available size that Yoga last gave the measure function.
     */
    public float fatherHeight; //父View的高宽
    public float fatherWidth;

    public WrapContentShadowNode() {
        setMeasureFunction(TEXT_MEASURE_FUNCTION);
    }

    @ReactProp(name = "html")
    public void setHtml(String html) {
        // A new HTML string is measured right away only when it differs from the current one and
        // measure modes are already known. Otherwise only the stored text changes.
        if (!StringUtil.equals(html, this.html) && widthMode != null & heightMode != null) {
            HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
            htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, widthMode, heightMode, fatherHeight, fatherWidth, maxLines), false);
            // Yoga modes map to Android measure specs as follows: UNDEFINED to UNSPECIFIED,
            // EXACTLY to EXACTLY, and AT_MOST to AT_MOST.
            int exactWidthSpec = widthMode == YogaMeasureMode.UNDEFINED
                    ? View.MeasureSpec.UNSPECIFIED
                    : (widthMode == YogaMeasureMode.EXACTLY
                    ? View.MeasureSpec.EXACTLY
                    : View.MeasureSpec.AT_MOST);

            int exactHeightSpec = heightMode == YogaMeasureMode.UNDEFINED
                    ? View.MeasureSpec.UNSPECIFIED
                    : (heightMode == YogaMeasureMode.EXACTLY
                    ? View.MeasureSpec.EXACTLY
                    : View.MeasureSpec.AT_MOST);
            htmlTextView.measure(View.MeasureSpec.makeMeasureSpec((int) fatherWidth, exactWidthSpec),
                    View.MeasureSpec.makeMeasureSpec((int) fatherHeight, exactHeightSpec));
            // The measured pixels are converted to dp before they are set as the node's fixed
            // size. For example, a 300px height at density 3.0 becomes 100.
            setHeight(htmlTextView.getMeasuredHeight() / getThemedContext().getResources().getDisplayMetrics().density);
            setWidth(htmlTextView.getMeasuredWidth() / getThemedContext().getResources().getDisplayMetrics().density);
        }
        this.html = html;
        // Marking the node updated makes layout and the extra update for the real view run again.
        markUpdated();
    }

    @ReactProp(name = "config")
    public void setConfig(ReadableMap config) {
        // Only the image size, font size, font color and maxLines are taken from the config map;
        // any layout fields in it are ignored.
        HtmlTextUpdate htmlTextUpdate = ReactNativeJson.convertToPOJO(config, HtmlTextUpdate.class);
        this.imageWidth = htmlTextUpdate.imageWidth;
        this.imageHeight = htmlTextUpdate.imageHeight;
        this.fontSize = htmlTextUpdate.fontSize;
        this.fontColor = htmlTextUpdate.fontColor;
        this.maxLines = htmlTextUpdate.maxLines;
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);
        // The snapshot is keyed by this node's react tag and reaches the real view through
        // HtmlTextManager.updateExtraData.
        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(),
                new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, widthMode, heightMode, fatherHeight, fatherWidth, maxLines));
    }

    /**
     * Yoga calls this for each measurement. A fresh view is rendered without image fitting, and
     * its pixel size is returned.
     */
    private final YogaMeasureFunction TEXT_MEASURE_FUNCTION =
            new YogaMeasureFunction() {
                @Override
                public long measure(
                        YogaNodeAPI node,
                        float width,
                        YogaMeasureMode widthMode,
                        float height,
                        YogaMeasureMode heightMode) {

                    HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
                    // These values are saved for setHtml and onCollectExtraUpdates to reuse.
                    WrapContentShadowNode.this.widthMode = widthMode;
                    WrapContentShadowNode.this.heightMode = heightMode;
                    fatherHeight = height;
                    fatherWidth = width;
                    htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, widthMode, heightMode, fatherHeight, fatherWidth, maxLines), false);
                    // This uses the same Yoga-to-MeasureSpec mapping as in setHtml.
                    int exactWidthSpec = widthMode == YogaMeasureMode.UNDEFINED
                            ? View.MeasureSpec.UNSPECIFIED
                            : (widthMode == YogaMeasureMode.EXACTLY
                            ? View.MeasureSpec.EXACTLY
                            : View.MeasureSpec.AT_MOST);

                    int exactHeightSpec = heightMode == YogaMeasureMode.UNDEFINED
                            ? View.MeasureSpec.UNSPECIFIED
                            : (heightMode == YogaMeasureMode.EXACTLY
                            ? View.MeasureSpec.EXACTLY
                            : View.MeasureSpec.AT_MOST);
                    htmlTextView.measure(View.MeasureSpec.makeMeasureSpec((int) width, exactWidthSpec),
                            View.MeasureSpec.makeMeasureSpec((int) height, exactHeightSpec));
                    return YogaMeasureOutput.make(htmlTextView.getMeasuredWidth(), htmlTextView.getMeasuredHeight());
                }
            };

    /**
     * Carries every setting from the shadow node to the view. The no-arg constructor lets the
     * config map be converted into it.
     */
    public static class HtmlTextUpdate {
        public String html;
        public float imageWidth = -1;
        public float imageHeight = -1;
        public float fontSize = -1;
        public int maxLines = -1;
        public String fontColor;
        public YogaMeasureMode widthMode;
        public YogaMeasureMode heightMode;
        public float fatherHeight; //父View的高宽
        public float fatherWidth;

        public HtmlTextUpdate() {
        }

        public HtmlTextUpdate(String html, float imageWidth, float imageHeight, float fontSize, String fontColor, YogaMeasureMode widthMode, YogaMeasureMode heightMode, float fatherHeight, float fatherWidth, int maxLines) {
            this.html = html;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
            this.widthMode = widthMode;
            this.heightMode = heightMode;
            this.fatherHeight = fatherHeight;
            this.fatherWidth = fatherWidth;
            this.maxLines = maxLines;
        }
    }
}
