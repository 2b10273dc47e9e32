// Stand-in for the host app's progress dialog: a spinner and the model's text, with a cancel
// button when the business lets the user cancel; the button closes the dialog and answers the
// callback.
package ctrip.base.component.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
    private CtripSingleDialogFragmentCallBack mCallBack;

    public void setSingleDialogFragmentCallBack(CtripSingleDialogFragmentCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setText(mModel.dialogContext);
        layout.addView(text);
        if (mModel.bussinessCancleable) {
            Button cancel = new Button(getActivity());
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSelf();
                    if (mCallBack != null) {
                        mCallBack.onSingleBtnClick(mModel.tag);
                    }
                }
            });
            layout.addView(cancel);
        }
        return layout;
    }
}
