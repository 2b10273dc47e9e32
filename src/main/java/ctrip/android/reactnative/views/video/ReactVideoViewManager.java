/*
 * Registers the video view with React Native under the name RCTVideo and maps each JS prop to a
 * setter on ReactVideoView. It exports the four event names as direct events, so only the view
 * that fired an event receives it. The resize-mode strings are exported as view constants for JS
 * to pass back as resizeMode. When React drops a view, its player is released.
 */
package ctrip.android.reactnative.views.video;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * JS "RCTVideo": a video on Android's MediaPlayer. JS reads the resizeMode values from the
 * constants; load, progress, end and error go back as direct events.
 */
public class ReactVideoViewManager extends SimpleViewManager<ReactVideoView> {

    @Override
    public String getName() {
        return "RCTVideo";
    }

    @Override
    protected ReactVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ReactVideoView(reactContext);
    }

    @Override
    public void onDropViewInstance(ReactVideoView view) {
        // Releasing stops playback and the progress loop for a view that React no longer shows.
        super.onDropViewInstance(view);
        view.release();
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is registered under its own name, so the JS handler prop uses the same
        // string, such as onVideoLoad.
        return MapBuilder.of(
                ReactVideoView.EVENT_LOAD, MapBuilder.of("registrationName", ReactVideoView.EVENT_LOAD),
                ReactVideoView.EVENT_PROGRESS, MapBuilder.of("registrationName", ReactVideoView.EVENT_PROGRESS),
                ReactVideoView.EVENT_END, MapBuilder.of("registrationName", ReactVideoView.EVENT_END),
                ReactVideoView.EVENT_ERROR, MapBuilder.of("registrationName", ReactVideoView.EVENT_ERROR));
    }

    @Override
    public Map getExportedViewConstants() {
        // JS-side names map to the strings that setResizeMode and onLayout compare against;
        // ScaleAspectFit is contain, the view's default.
        return MapBuilder.of(
                "ScaleNone", ReactVideoView.RESIZE_NONE,
                "ScaleToFill", ReactVideoView.RESIZE_STRETCH,
                "ScaleAspectFit", ReactVideoView.RESIZE_CONTAIN,
                "ScaleAspectFill", ReactVideoView.RESIZE_COVER);
    }

    /** {uri}: an http(s), file or content URI, or a file path. */
    @ReactProp(name = "src")
    public void setSrc(ReactVideoView view, ReadableMap src) {
        // A missing map or a missing uri passes null to setSrc, which still releases any current
        // player first.
        view.setSrc(src == null || !src.hasKey("uri") ? null : src.getString("uri"));
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(ReactVideoView view, String resizeMode) {
        view.setResizeMode(resizeMode);
    }

    /**
     * Defaults apply when JS leaves a prop out, so dropping paused resumes playback.
     */
    @ReactProp(name = "repeat", defaultBoolean = false)
    public void setRepeat(ReactVideoView view, boolean repeat) {
        view.setRepeat(repeat);
    }

    @ReactProp(name = "paused", defaultBoolean = false)
    public void setPaused(ReactVideoView view, boolean paused) {
        view.setPaused(paused);
    }

    @ReactProp(name = "muted", defaultBoolean = false)
    public void setMuted(ReactVideoView view, boolean muted) {
        view.setMuted(muted);
    }

    /**
     * Volume defaults to full, 1.0, when unset.
     */
    @ReactProp(name = "volume", defaultFloat = 1.0f)
    public void setVolume(ReactVideoView view, float volume) {
        view.setVolume(volume);
    }

    /** Seconds from the start. */
    @ReactProp(name = "seek")
    public void setSeek(ReactVideoView view, float seek) {
        // Takes effect only if the video is already prepared; a seek sent before that is not kept.
        view.seekTo(seek);
    }
}
