/*
 * Shows HTML in a TextView through the RichText builder, using one bundled drawable as both the
 * loading placeholder and the error image. Taps on images and links are reported as React Native
 * events tagged with this view's id. The shadow node also creates throwaway instances just to
 * measure text, so construction must stay cheap and free of side effects.
 */
package ctrip.android.reactnative.views.htmltext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnImageClickEvent;
import ctrip.android.reactnative.events.OnUrlClickEvent;
import ctrip.android.reactnative.views.richtext.OnImageClickListener;
import ctrip.android.reactnative.views.richtext.OnURLClickListener;
import ctrip.android.reactnative.views.richtext.RichText;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class HtmlTextView extends TextView implements OnImageClickListener, OnURLClickListener {
    private Drawable drawable;
    private HtmlTextManager.Config config;
    private EventDispatcher eventDispatcher;

    public HtmlTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(Color.BLACK);
        // The cast requires the view to be built with a ThemedReactContext; any other context
        // throws here.
        ThemedReactContext reactContext = (ThemedReactContext) getContext();
        UIManagerModule uiManagerModule = reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class);
        eventDispatcher = uiManagerModule.getEventDispatcher();
        drawable = getContext().getResources().getDrawable(R.drawable.history_default_icon);
    }

    /**
     * 显示HTML
     *
     * @param htmlTextUpdate html文案，图片配置
     * @param fixImage       在实际视图上显示时为true，测量时为false
     */
    public void setHtml(WrapContentShadowNode.HtmlTextUpdate htmlTextUpdate, boolean fixImage) {
        // This view is registered as the listener for both image and URL taps, and the maxLines
        // value from the update limits the text.
        RichText.from(htmlTextUpdate)
                .autoFix(false)
                .imageClick(this)
                .urlClick(this)
                .error(drawable)
                .placeHolder(drawable)
                .into(this, fixImage, htmlTextUpdate.maxLines);
    }

    public void set(HtmlTextManager.Config config) {
        this.config = config;
    }

    @Override
    public void imageClicked(List<String> imageUrls, int position) {
        // An empty list or an empty URL at the tapped position sends no event. The position is
        // used unchecked, so it must be within the list.
        if (imageUrls.size() <= 0 || StringUtil.isEmpty(imageUrls.get(position))) {
            return;
        }
        String url = imageUrls.get(position);
        eventDispatcher.dispatchEvent(new OnImageClickEvent(this.getId(), url));
    }

    @Override
    public boolean urlClicked(String url) {
        // Every link click is sent to JS and reported back as handled.
        eventDispatcher.dispatchEvent(new OnUrlClickEvent(this.getId(), url));
        return true;
    }

    /**
     * 不允许滚动
     */
    @Override
    public void scrollTo(int x, int y) {

    }
}
