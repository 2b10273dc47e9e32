// Stand-in for the host app's SOTP callback, answered per request of a task.
package ctrip.android.basebusiness.sotp;

public interface SenderCallBack {
    boolean senderSuccess(SenderTask senderTask, int index);

    boolean senderFail(SenderTask senderTask, int index);
}
