// Stand-in for the host app's gallery image: its addresses and texts.
package ctrip.base.ui.gallery;

public class ImageItem {
    public String largeUrl;
    public String smallUrl;
    public String category;
    public String description;
    public String name;
}
