/*
 * A layout shadow node that sizes an HTML text view to its content. Its measure function builds a
 * throwaway HtmlTextView from the current props, measures it with Android MeasureSpecs derived
 * from the layout modes, and reports the result. The modes and parent size from the last measure
 * are kept in fields. setHtml uses them to measure again at once when the html prop changes, and
 * onCollectExtraUpdates sends the same values to the view as an HtmlTextUpdate. setConfig supplies
 * the image size, font size and font colour, and -1 marks a size that has not been set.
 */
package ctrip.android.reactnative.views;

import android.view.View;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNode;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.foundation.util.StringUtil;

public class WrapContentShadowNode extends LayoutShadowNode {

    /**
     * -1 means the value has not been set by config.
     */
    private float imageWidth = -1;
    private float imageHeight = -1;
    private float fontSize = -1;
    private String fontColor;
    public String html;

    /**
     * Null until the first measure pass; setHtml does not measure again until both are set.
     */
    private CSSMeasureMode widthMode;
    private CSSMeasureMode heightMode;
    /**
     * Available height and width from the most recent measure, in the units the layout engine
     * passes in.
     */
    public float fatherHeight;
    public float fatherWidth;

    // 用临时的 HtmlTextView 测量内容大小
    private final CSSNode.MeasureFunction TEXT_MEASURE_FUNCTION = new CSSNode.MeasureFunction() {
        @Override
        public void measure(CSSNode node, float width, CSSMeasureMode widthMode, float height, CSSMeasureMode heightMode,
                    MeasureOutput measureOutput) {
            // The node is used only for its themed context; the props come from this instance's
            // fields.
            WrapContentShadowNode textShadowNode = (WrapContentShadowNode) node;
            HtmlTextView htmlTextView = new HtmlTextView(textShadowNode.getThemedContext());
            // Records the modes and constraints so that later setHtml calls and extra updates can
            // reuse them.
            WrapContentShadowNode.this.widthMode = widthMode;
            WrapContentShadowNode.this.heightMode = heightMode;
            fatherHeight = height;
            fatherWidth = width;

            htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight,
                fontSize, fontColor, widthMode, heightMode, fatherHeight, fatherWidth), false);

            if (htmlTextView == null) {
                measureOutput.height = height;
                measureOutput.width = width;
                return;
            }

            int widthSpec;
            int heightSpec;

            // Maps the layout modes to Android modes: UNDEFINED becomes UNSPECIFIED, EXACTLY stays
            // EXACTLY, and anything else becomes AT_MOST.
            if (widthMode == CSSMeasureMode.UNDEFINED) {
                widthSpec = View.MeasureSpec.UNSPECIFIED;
            } else if (widthMode == CSSMeasureMode.EXACTLY) {
                widthSpec = View.MeasureSpec.EXACTLY;
            } else {
                widthSpec = View.MeasureSpec.AT_MOST;
            }

            if (heightMode == CSSMeasureMode.UNDEFINED) {
                heightSpec = View.MeasureSpec.UNSPECIFIED;
            } else if (heightMode == CSSMeasureMode.EXACTLY) {
                heightSpec = View.MeasureSpec.EXACTLY;
            } else {
                heightSpec = View.MeasureSpec.AT_MOST;
            }
            // The float constraints are truncated to int, so 320.7 becomes 320; under UNSPECIFIED
            // the size is ignored.
            htmlTextView.measure(
                View.MeasureSpec.makeMeasureSpec((int) width, widthSpec),
                View.MeasureSpec.makeMeasureSpec((int) height, heightSpec));
            // Measured pixels are returned unchanged here, whereas setHtml divides them by
            // density.
            measureOutput.height = htmlTextView.getMeasuredHeight();
            measureOutput.width = htmlTextView.getMeasuredWidth();
        }
    };

    public WrapContentShadowNode() {
        super();
        // Registers the content measure function with the layout engine for this node.
        setMeasureFunction(TEXT_MEASURE_FUNCTION);
    }

    @ReactProp(name = "html")
    public void setHtml(String html) {
        // Measures again only when the html has changed and a measure pass has already recorded
        // both modes; otherwise it just stores the new value.
        if (!StringUtil.equals(html, this.html) && widthMode != null & heightMode != null) {
            HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
            htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, widthMode,
                    heightMode, fatherHeight, fatherWidth), false);
            int widthSpec;
            int heightSpec;

            if (widthMode == CSSMeasureMode.UNDEFINED) {
                widthSpec = View.MeasureSpec.UNSPECIFIED;
            } else if (widthMode == CSSMeasureMode.EXACTLY) {
                widthSpec = View.MeasureSpec.EXACTLY;
            } else {
                widthSpec = View.MeasureSpec.AT_MOST;
            }

            if (heightMode == CSSMeasureMode.UNDEFINED) {
                heightSpec = View.MeasureSpec.UNSPECIFIED;
            } else if (heightMode == CSSMeasureMode.EXACTLY) {
                heightSpec = View.MeasureSpec.EXACTLY;
            } else {
                heightSpec = View.MeasureSpec.AT_MOST;
            }
            // Uses the parent size from the last measure pass, because a prop setter has no
            // current constraint to work from.
            htmlTextView.measure(View.MeasureSpec.makeMeasureSpec((int) fatherWidth, widthSpec),
                    View.MeasureSpec.makeMeasureSpec((int) fatherHeight, heightSpec));
            // Converts pixels to layout units by dividing by density, so 300 px at density 2.0
            // gives 150.
            setHeight(htmlTextView.getMeasuredHeight() / getThemedContext().getResources().getDisplayMetrics().density);
            setWidth(htmlTextView.getMeasuredWidth() / getThemedContext().getResources().getDisplayMetrics().density);
        }
        // Stored even when the html is unchanged, so the next measure uses it; markUpdated asks
        // for layout and extra updates to run again.
        this.html = html;
        markUpdated();
    }


    @ReactProp(name = "config")
    public void setConfig(ReadableMap map) {
        // Only the image size, font size and font colour are copied; any html or layout values in
        // the map are ignored.
        HtmlTextUpdate config = ReactNativeJson.convertToPOJO(map, HtmlTextUpdate.class);
        imageWidth = config.imageWidth;
        imageHeight = config.imageHeight;
        this.fontSize = config.fontSize;
        this.fontColor = config.fontColor;
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);
        // Sends a fresh snapshot of every prop and the last layout constraints, keyed by this
        // node's react tag.
        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), new HtmlTextUpdate(
            html, imageWidth, imageHeight, fontSize, fontColor, widthMode, heightMode,
            fatherHeight, fatherWidth));
    }

    /**
     * Value object carrying the HTML, the styling and the last layout constraints. It is filled
     * from the config map in setConfig and built as a snapshot in measure, setHtml and
     * onCollectExtraUpdates.
     */
    public static class HtmlTextUpdate {
        public String html;
        public float imageWidth = -1;
        public float imageHeight = -1;
        public float fontSize = -1;
        public String fontColor;

        public CSSMeasureMode widthMode;
        public CSSMeasureMode heightMode;
        public float fatherHeight;
        public float fatherWidth;

        public HtmlTextUpdate() {
        }

        public HtmlTextUpdate(String html, float imageWidth, float imageHeight, float fontSize,
                String fontColor, CSSMeasureMode widthMode, CSSMeasureMode heightMode,
                float fatherHeight, float fatherWidth) {
            this.html = html;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
            this.widthMode = widthMode;
            this.heightMode = heightMode;
            this.fatherHeight = fatherHeight;
            this.fatherWidth = fatherWidth;
        }
    }
}
