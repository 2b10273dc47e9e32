// Stand-in for the host app's stack of open pages: the host's activities in the order they opened,
// each with the page id a page registered.
package ctrip.android.basebusiness.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ActivityStack {
    private static final List<CtripBaseActivity> sStack = new ArrayList<>();
    private static final WeakHashMap<Activity, String> sIds = new WeakHashMap<>();

    static void push(CtripBaseActivity activity) {
        sStack.add(activity);
    }

    static void remove(CtripBaseActivity activity) {
        sStack.remove(activity);
    }

    public static void setActivityID(Activity activity, String id) {
        sIds.put(activity, id);
    }

    /**
     * Goes back to the newest open page with this id: the pages above it close. Returns that page,
     * or null (nothing closes) when no open page has the id.
     */
    public static CtripBaseActivity goBack(Activity from, String id) {
        for (int i = sStack.size() - 1; i >= 0; i--) {
            CtripBaseActivity target = sStack.get(i);
            if (id != null && id.equals(sIds.get(target)) && !target.isFinishing()) {
                for (CtripBaseActivity above : new ArrayList<>(sStack.subList(i + 1, sStack.size()))) {
                    above.finish();
                }
                return target;
            }
        }
        return null;
    }
}
