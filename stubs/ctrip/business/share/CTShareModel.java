// Stand-in for the host app's share content.
package ctrip.business.share;

import android.graphics.Bitmap;

public class CTShareModel {
    final String title;
    final String text;
    final String linkUrl;
    final String imageUrl;
    final Bitmap bitmap;
    String miniProgramPath;
    boolean showResultToast = true;

    public CTShareModel(String title, String text, String linkUrl, String imageUrl) {
        this(title, text, linkUrl, imageUrl, null);
    }

    public CTShareModel(String title, String text, String linkUrl, Bitmap bitmap) {
        this(title, text, linkUrl, null, bitmap);
    }

    private CTShareModel(String title, String text, String linkUrl, String imageUrl, Bitmap bitmap) {
        this.title = title;
        this.text = text;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }
}
