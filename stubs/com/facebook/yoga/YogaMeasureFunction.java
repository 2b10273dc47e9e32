// Stand-in for the React Native fork's Yoga layout: measures a leaf node whose size its content gives.
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /** Returns the size packed by YogaMeasureOutput.make. */
    long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
