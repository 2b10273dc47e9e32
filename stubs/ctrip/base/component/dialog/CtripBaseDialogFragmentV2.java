// Stand-in for the host app's base dialog fragment: a support DialogFragment shown from a
// CtripDialogExchangeModel; the back key and a tap outside close it only when the model allows.
package ctrip.base.component.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CtripBaseDialogFragmentV2 extends DialogFragment {
    protected CtripDialogExchangeModel mModel;

    void setModel(CtripDialogExchangeModel model) {
        mModel = model;
        setCancelable(model.backable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(mModel.spaceable);
        return dialog;
    }

    public void dismissSelf() {
        dismissAllowingStateLoss();
    }
}
