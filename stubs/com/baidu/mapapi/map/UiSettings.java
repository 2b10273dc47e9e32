// Stand-in for the Baidu map SDK: which gestures move the map (here: dragging pans it).
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean gestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gestures;
    }
}
