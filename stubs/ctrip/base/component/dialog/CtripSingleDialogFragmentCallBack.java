// Stand-in for the host app's dialog callback: the dialog's one button was tapped.
package ctrip.base.component.dialog;

public interface CtripSingleDialogFragmentCallBack {
    void onSingleBtnClick(String tag);
}
