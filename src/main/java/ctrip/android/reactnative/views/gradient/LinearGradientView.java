/*
 * Every setter and each size change go through drawGradient, which checks the inputs, rebuilds the
 * shader and the rounded-rect path for the current size, and invalidates. onDraw then only fills
 * the path when the last check passed. Start and end are fractions of the width and height, so
 * they are scaled to pixels again on each size change.
 */
package ctrip.android.reactnative.views.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Fills its (rounded) bounds with a linear gradient from start to end. With fewer than two colours,
 * or with locations that do not match the colours one for one, it draws nothing.
 */
public class LinearGradientView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int[] colors;
    private float[] locations;
    private float[] start = {0, 0};
    /**
     * By default the gradient runs from top (0,0) to bottom (0,1).
     */
    private float[] end = {0, 1};
    private float borderRadius;
    /**
     * Holds the result of drawGradient's last check. While it is false, onDraw draws nothing, even
     * though the previous shader stays on the paint.
     */
    private boolean ready;

    public LinearGradientView(Context context) {
        super(context);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        drawGradient();
    }

    public void setLocations(float[] locations) {
        this.locations = locations;
        drawGradient();
    }

    public void setStart(float[] start) {
        this.start = start;
        drawGradient();
    }

    public void setEnd(float[] end) {
        this.end = end;
        drawGradient();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        drawGradient();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawGradient();
    }

    private void drawGradient() {
        ready = colors != null && colors.length >= 2 && (locations == null || locations.length == colors.length);
        if (ready) {
            // For example, start [0, 0.5] and end [1, 0.5] on a 200 x 100 view run from (0, 50) to
            // (200, 50), left to right.
            paint.setShader(new LinearGradient(start[0] * getWidth(), start[1] * getHeight(),
                    end[0] * getWidth(), end[1] * getHeight(), colors, locations, Shader.TileMode.CLAMP));
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, Path.Direction.CW);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            canvas.drawPath(path, paint);
        }
    }
}
