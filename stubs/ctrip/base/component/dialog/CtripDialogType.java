// Stand-in for the host app's dialog kinds.
package ctrip.base.component.dialog;

public enum CtripDialogType {
    PROGRESS
}
