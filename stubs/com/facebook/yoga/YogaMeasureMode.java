// Stand-in for the React Native fork's Yoga layout: how a measure function's size is bounded.
package com.facebook.yoga;

public enum YogaMeasureMode {
    UNDEFINED, EXACTLY, AT_MOST
}
