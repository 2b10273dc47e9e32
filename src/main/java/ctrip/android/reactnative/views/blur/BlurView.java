package ctrip.android.reactnative.views.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Draws what the window shows behind it, box-blurred (two passes each way) by the blur radius in
 * pixels, with the overlay colour over it. A radius of 0 or less shows the content unblurred.
 */
public class BlurView extends View {
    public static final int DEFAULT_RADIUS = 10;

    private int blurRadius = DEFAULT_RADIUS;
    private int overlayColor = Color.TRANSPARENT;
    private boolean drawingBehind;

    public BlurView(Context context) {
        super(context);
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // While the window is drawn into this view's snapshot, the view itself is left out.
        if (drawingBehind || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap behind = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas snapshot = new Canvas(behind);
        int[] location = new int[2];
        getLocationInWindow(location);
        int[] rootLocation = new int[2];
        getRootView().getLocationInWindow(rootLocation);
        snapshot.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        drawingBehind = true;
        try {
            getRootView().draw(snapshot);
        } finally {
            drawingBehind = false;
        }
        if (blurRadius > 0) {
            int width = behind.getWidth();
            int height = behind.getHeight();
            int[] pixels = new int[width * height];
            int[] turned = new int[width * height];
            behind.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < 2; i++) {
                blurRows(pixels, turned, width, height, blurRadius);
                blurRows(turned, pixels, height, width, blurRadius);
            }
            behind.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        canvas.drawBitmap(behind, 0, 0, null);
        canvas.drawColor(overlayColor);
        behind.recycle();
    }

    /** A running-sum box blur along each row of in (w x h), written turned (h x w) into out. */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int leaving = in[row + Math.max(0, x - r)];
                int entering = in[row + Math.min(w - 1, x + r + 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
