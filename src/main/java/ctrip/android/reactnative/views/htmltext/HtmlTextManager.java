/*
 * Registers the HTML text view with React Native as "CRNHtmlText" and pairs it with a shadow node
 * that measures the HTML during layout. The shadow node bundles its settings into an
 * HtmlTextUpdate, and updateExtraData passes that bundle to the real view to render with images
 * fitted. The manager also exports the URL-click, image-click and text-layout events to JS.
 */
package ctrip.android.reactnative.views.htmltext;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class HtmlTextManager extends BaseViewManager<HtmlTextView, WrapContentShadowNode> {
    @Override
    public String getName() {
        return "CRNHtmlText";
    }

    @Override
    public WrapContentShadowNode createShadowNodeInstance() {
        return new WrapContentShadowNode();
    }

    @Override
    public Class<? extends WrapContentShadowNode> getShadowNodeClass() {
        return WrapContentShadowNode.class;
    }

    @Override
    protected HtmlTextView createViewInstance(ThemedReactContext context) {
        return new HtmlTextView(context);
    }

    @Override
    public void updateExtraData(final HtmlTextView htmlTextView, final Object updateData) {
        // Other kinds of extra data are ignored.
        if (updateData instanceof WrapContentShadowNode.HtmlTextUpdate) {
            // Rendering is posted to the view's message queue rather than done inline. The true
            // flag marks this as the on-screen render, as opposed to the offscreen measuring pass.
            htmlTextView.post(new Runnable() {
                @Override
                public void run() {
                    htmlTextView.setHtml((WrapContentShadowNode.HtmlTextUpdate) updateData, true);
                }
            });
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "onUrlClick",
                MapBuilder.of("registrationName", "onUrlClick"),
                "onImgClick",
                MapBuilder.of("registrationName", "onImgClick"),
                "onTextLayout",
                MapBuilder.of("registrationName", "onTextLayout")
        );
    }

    public static class Config {
        /**
         * The default image size holder is handed to a view through HtmlTextView.set.
         */
        public float imageDefaultWidth;
        public float imageDefaultHeight;
    }

}
