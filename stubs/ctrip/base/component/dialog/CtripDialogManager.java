// Stand-in for the host app's dialog manager: shows the dialog fragment a model describes.
package ctrip.base.component.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class CtripDialogManager {
    public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager manager, CtripDialogExchangeModel model, Fragment target, FragmentActivity activity) {
        CtripBaseDialogFragmentV2 fragment = model.type == CtripDialogType.PROGRESS ? new CtripProcessDialogFragmentV2() : new CtripBaseDialogFragmentV2();
        fragment.setModel(model);
        if (target != null) {
            fragment.setTargetFragment(target, 0);
        }
        manager.beginTransaction().add(fragment, model.tag).commitAllowingStateLoss();
        manager.executePendingTransactions();
        return fragment;
    }
}
