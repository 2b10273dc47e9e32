// Stand-in for the host app's SOTP send result: the token of the task.
package ctrip.android.basebusiness.sotp.models;

public class SenderResultModel {
    private final String token;

    public SenderResultModel(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
