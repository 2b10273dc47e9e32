// Stand-in for the host app's floating debug entry: a plain image button that calls its open
// listener when clicked.
package ctrip.android.basebusiness.debug;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CtripFloatDebugView extends ImageView {
    public interface OnOpenListener {
        void onOpen();
    }

    private OnOpenListener mOnOpenListener;

    public CtripFloatDebugView(Context context, int imageResId) {
        super(context);
        setImageResource(imageResId);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOpenListener != null) {
                    mOnOpenListener.onOpen();
                }
            }
        });
    }

    public void setImageBounds(int width, int height) {
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }
}
