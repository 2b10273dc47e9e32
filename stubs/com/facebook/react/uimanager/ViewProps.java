// Stand-in for the React Native fork: names of common view props.
package com.facebook.react.uimanager;

/**
 * Holds only a few of React Native's prop names; those it has use the same strings.
 */
public class ViewProps {
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String FLEX = "flex";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String OPACITY = "opacity";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_WEIGHT = "fontWeight";
    public static final String FONT_STYLE = "fontStyle";
    public static final String FONT_FAMILY = "fontFamily";
}
