// Stand-in for the host app's message box: a nav bar icon. The Normal box is the message icon; the
// More box opens the side bar with the page's menu (home first when shown).
package ctrip.business.messagecenter.messageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.view.h5.plugin.H5NavBarPlugin;
import ctrip.base.ui.sidebar.CtripSideBar;

public class CtripMessageBox extends FrameLayout {
    public enum MessageBoxType {
        Normal, More
    }

    private final TextView mIcon;
    private MessageBoxType mBoxType = MessageBoxType.Normal;
    private Activity mActivity;
    private List<H5NavBarPlugin.NavItem> mItems = new ArrayList<>();
    private CtripSideBar.SideItemClickEvent mItemClickEvent;
    private boolean mShowHomeItem;

    public CtripMessageBox(Context context) {
        super(context);
        mIcon = new TextView(context);
        mIcon.setGravity(Gravity.CENTER);
        mIcon.setTextColor(Color.DKGRAY);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(mIcon, new LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBoxType == MessageBoxType.More && mActivity != null) {
                    List<H5NavBarPlugin.NavItem> items = new ArrayList<>();
                    if (mShowHomeItem) {
                        H5NavBarPlugin.NavItem home = new H5NavBarPlugin.NavItem();
                        home.tagname = H5NavBarPlugin.TAG_HOME;
                        home.value = "Home";
                        items.add(home);
                    }
                    items.addAll(mItems);
                    new CtripSideBar(mActivity, items, mItemClickEvent).show();
                }
            }
        });
        refresh();
    }

    public void setBoxType(MessageBoxType boxType) {
        mBoxType = boxType;
        refresh();
    }

    public MessageBoxType getBoxType() {
        return mBoxType;
    }

    public void setTinkColor(int color) {
        mIcon.setTextColor(color);
    }

    public void initBox(Activity activity, ArrayList<H5NavBarPlugin.NavItem> items, CtripSideBar.SideItemClickEvent itemClickEvent) {
        mActivity = activity;
        mItems = items;
        mItemClickEvent = itemClickEvent;
    }

    public void showHomeItem(boolean show) {
        mShowHomeItem = show;
    }

    public void refresh() {
        mIcon.setText(mBoxType == MessageBoxType.More ? "..." : "MSG");
    }
}
