/*
 * A TextView that renders HTML through RichText, using one fixed drawable for both the placeholder
 * and errors. It forwards image and link taps to JS as OnImageClickEvent and OnUrlClickEvent, each
 * carrying the view's id and the tapped URL. The view must be constructed with a
 * ThemedReactContext, since init casts its context to that type to reach the UIManager's event
 * dispatcher.
 */
package ctrip.android.reactnative.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.reactnative.R;
import ctrip.android.reactnative.views.events.OnImageClickEvent;
import ctrip.android.reactnative.views.events.OnUrlClickEvent;
import ctrip.android.reactnative.views.richtext.OnImageClickListener;
import ctrip.android.reactnative.views.richtext.OnURLClickListener;
import ctrip.android.reactnative.views.richtext.RichText;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class HtmlTextView extends TextView implements OnImageClickListener, OnURLClickListener {

    private EventDispatcher eventDispatcher;
    private Drawable drawable;
    private HtmlTextManager.Config config;

    public HtmlTextView(Context context) {
        super(context);
        init();
    }

    /**
     * The cast throws ClassCastException for any context that is not a ThemedReactContext.
     */
    private void init() {
        setTextColor(Color.BLACK);
        ThemedReactContext reactContext = (ThemedReactContext) getContext();
        UIManagerModule uiManagerModule = reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class);
        eventDispatcher = uiManagerModule.getEventDispatcher();
        // The same drawable serves as both the loading placeholder and the error image.
        drawable = getContext().getResources().getDrawable(R.drawable.history_default_icon);
    }

    public void setHtml(WrapContentShadowNode.HtmlTextUpdate textUpdate, boolean fitImage) {
        // autoFix is turned off, and fitImage is passed through to into.
        RichText.from(textUpdate).autoFix(false).imageClick(this).urlClick(this).error(drawable).placeHolder(drawable).into(this, fitImage);
    }


    public void set(HtmlTextManager.Config config) {
        this.config = config;
    }

    @Override
    public void imageClicked(List<String> imageUrls, int position) {
        // An event is sent only for a non-empty URL at the tapped position.
        if (imageUrls.size() > 0 && !StringUtil.isEmpty(imageUrls.get(position))) {
            String url = imageUrls.get(position);
            eventDispatcher.dispatchEvent(new OnImageClickEvent(getId(), url));
        }

    }

    @Override
    public boolean urlClicked(String url) {
        eventDispatcher.dispatchEvent(new OnUrlClickEvent(getId(), url));
        // Always returns true after dispatching the event.
        return true;
    }
}
