package ctrip.android.reactnative.views.richtext;

import java.util.List;

/**
 * Called when an image of the rich text is tapped: all image URLs of the text, in order, and the
 * index of the tapped one.
 */
public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
