// Stand-in for the host app's side bar menu: a dialog listing menu items; tapping one closes it and
// tells the listener the item's tag.
package ctrip.base.ui.sidebar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ctrip.android.view.h5.plugin.H5NavBarPlugin;

public class CtripSideBar extends Dialog {
    public interface SideItemClickEvent {
        void navigateTo(String tagName);
    }

    public CtripSideBar(Activity activity, List<H5NavBarPlugin.NavItem> items, final SideItemClickEvent listener) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (final H5NavBarPlugin.NavItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.value);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.navigateTo(item.tagname);
                    }
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
