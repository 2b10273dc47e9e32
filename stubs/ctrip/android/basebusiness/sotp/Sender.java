// Stand-in for the host app's SOTP sender base: makes the token of a task.
package ctrip.android.basebusiness.sotp;

import java.util.concurrent.atomic.AtomicLong;

import ctrip.android.basebusiness.sotp.models.SenderResultModel;

public class Sender {
    private static final AtomicLong sNextToken = new AtomicLong();

    public static SenderResultModel createSenderResult(String name) {
        return new SenderResultModel(name + "_" + sNextToken.incrementAndGet());
    }
}
