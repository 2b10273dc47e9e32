package ctrip.android.reactnative.views.richtext;

/**
 * Called when a link of the rich text is tapped. Returning true means handled; false lets the link
 * open as a plain link would.
 */
public interface OnURLClickListener {
    boolean urlClicked(String url);
}
