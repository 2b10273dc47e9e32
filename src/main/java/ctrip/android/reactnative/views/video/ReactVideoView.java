/*
 * Plays a video with MediaPlayer inside a black frame and reports to React Native JS. setSrc
 * replaces any player and starts asynchronous preparation. repeat, paused, muted, volume and seek
 * are stored and reach the player only once onPrepared sets prepared; onPrepared then reports the
 * load, relays out for the video's size and starts a progress loop that reposts itself while
 * prepared. The TextureView's Surface and the player can appear in either order, and whichever
 * comes second connects them. release stops the loop and frees the player; the manager calls it
 * when the view is dropped.
 */
package ctrip.android.reactnative.views.video;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A black box holding the video's TextureView, placed by the resize mode: stretched over the box,
 * fitted inside it, covering it, or at the video's own size, centred. The MediaPlayer is prepared
 * as soon as src is set; the other props apply once it is prepared. While playing, progress goes
 * to JS every 250 ms.
 */
public class ReactVideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static final String EVENT_LOAD = "onVideoLoad";
    public static final String EVENT_PROGRESS = "onVideoProgress";
    public static final String EVENT_END = "onVideoEnd";
    public static final String EVENT_ERROR = "onVideoError";
    public static final String RESIZE_NONE = "none";
    public static final String RESIZE_STRETCH = "stretch";
    public static final String RESIZE_CONTAIN = "contain";
    public static final String RESIZE_COVER = "cover";
    /**
     * Milliseconds between progress events.
     */
    private static final int PROGRESS_INTERVAL = 250;

    private final RCTEventEmitter eventEmitter;
    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    /**
     * True only from onPrepared until the next release; player calls that need a prepared player
     * check it first.
     */
    private boolean prepared;
    private String resizeMode = RESIZE_CONTAIN;
    private boolean repeat;
    private boolean paused;
    private boolean muted;
    private float volume = 1;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Progress is sent only while playing; a paused but prepared player keeps the loop
            // running without sending.
            if (prepared && player.isPlaying()) {
                WritableMap event = Arguments.createMap();
                event.putDouble("currentTime", player.getCurrentPosition() / 1000.0);
                send(EVENT_PROGRESS, event);
            }
            // Rescheduling stops once release clears prepared; release also removes any pending
            // post.
            if (prepared) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public ReactVideoView(ThemedReactContext context) {
        super(context);
        eventEmitter = context.getJSModule(RCTEventEmitter.class);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // where no frame is drawn (a software canvas), the black box shows through
        textureView.setOpaque(false);
        addView(textureView);
    }

    private void send(String name, WritableMap event) {
        // Events are keyed to this view's React tag, so JS routes them to this component.
        eventEmitter.receiveEvent(getId(), name, event);
    }

    public void setSrc(String uri) {
        // Drops any old player and progress loop before creating the new player, so the previous
        // source sends no more events.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        // Connects now if the TextureView's surface already exists; otherwise
        // onSurfaceTextureAvailable connects it later.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            Uri parsed = Uri.parse(uri);
            player.setDataSource(getContext(), parsed.getScheme() == null ? Uri.fromFile(new java.io.File(uri)) : parsed);
            player.prepareAsync();
        } catch (Exception e) {
            WritableMap error = Arguments.createMap();
            error.putString("message", String.valueOf(e.getMessage()));
            error.putString("uri", uri);
            WritableMap event = Arguments.createMap();
            event.putMap("error", error);
            send(EVENT_ERROR, event);
        }
    }

    public void setResizeMode(String resizeMode) {
        // Null falls back to contain, and in onLayout any unrecognised string also fits the video
        // the way contain does.
        this.resizeMode = resizeMode == null ? RESIZE_CONTAIN : resizeMode;
        requestLayout();
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        if (prepared) {
            player.setLooping(repeat);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (prepared) {
            if (paused) {
                // isPlaying is checked so repeated calls neither pause twice nor restart a video
                // that is already playing.
                if (player.isPlaying()) {
                    player.pause();
                }
            } else if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (prepared) {
            // Muting sets the level to 0 but keeps volume, so unmuting restores the earlier level.
            float level = muted ? 0 : volume;
            player.setVolume(level, level);
        }
    }

    public void seekTo(float seconds) {
        if (prepared) {
            // Seconds to milliseconds, so 12.5 s seeks to 12500 ms; ignored before preparation.
            player.seekTo((int) (seconds * 1000));
        }
    }

    public void release() {
        removeCallbacks(progressUpdater);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first so that applyVolume and setPaused below, which both check it, act on the
        // player.
        prepared = true;
        player.setLooping(repeat);
        applyVolume();
        // Starts playback unless paused was set before preparation finished.
        setPaused(paused);
        WritableMap naturalSize = Arguments.createMap();
        naturalSize.putInt("width", mp.getVideoWidth());
        naturalSize.putInt("height", mp.getVideoHeight());
        WritableMap event = Arguments.createMap();
        event.putDouble("duration", mp.getDuration() / 1000.0);
        event.putDouble("currentTime", mp.getCurrentPosition() / 1000.0);
        event.putMap("naturalSize", naturalSize);
        send(EVENT_LOAD, event);
        // Layout can now use the video's natural size.
        requestLayout();
        post(progressUpdater);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WritableMap error = Arguments.createMap();
        error.putInt("what", what);
        error.putInt("extra", extra);
        WritableMap event = Arguments.createMap();
        event.putMap("error", error);
        send(EVENT_ERROR, event);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        send(EVENT_END, Arguments.createMap());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Before preparation the video's size is unknown, and the TextureView fills the box.
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        int w = width;
        int h = height;
        if (videoWidth > 0 && videoHeight > 0 && !RESIZE_STRETCH.equals(resizeMode)) {
            // A 1920x1080 video in a 1000x1000 box: contain scales by min(0.52, 0.93) to about
            // 1000x563, cover scales by 0.93 to about 1778x1000, and none keeps 1920x1080.
            float scale = RESIZE_NONE.equals(resizeMode) ? 1
                    : RESIZE_COVER.equals(resizeMode) ? Math.max((float) width / videoWidth, (float) height / videoHeight)
                    : Math.min((float) width / videoWidth, (float) height / videoHeight);
            w = Math.round(videoWidth * scale);
            h = Math.round(videoHeight * scale);
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Centred; when the video is larger than the box, as with cover or none, the offsets are
        // negative and the overflow is split evenly between both sides.
        textureView.layout((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The player, if there is one, is attached to this new surface; otherwise setSrc attaches
        // it.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // The player is detached before the surface it draws to is released.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
