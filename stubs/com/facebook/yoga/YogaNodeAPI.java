// Stand-in for the React Native fork's Yoga layout: a node of the layout tree as a measure function
// sees it.
package com.facebook.yoga;

public interface YogaNodeAPI {
    float getLayoutX();

    float getLayoutY();

    float getLayoutWidth();

    float getLayoutHeight();
}
