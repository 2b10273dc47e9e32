/*
 * Nine pivot positions on a three-by-three grid; each trailing comment gives the constant's
 * ordinal.
 */
package ctrip.android.reactnative.views.video;

public enum PivotPoint {

        LEFT_TOP, // 0
        LEFT_CENTER, // 1
        LEFT_BOTTOM, // 2
        CENTER_TOP, // 3
        CENTER, // 4
        CENTER_BOTTOM, // 5
        RIGHT_TOP, // 6
        RIGHT_CENTER, // 7
        RIGHT_BOTTOM // 8

}
