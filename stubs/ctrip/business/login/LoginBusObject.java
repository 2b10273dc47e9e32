// Stand-in for the host's login module on the Bus: a plain login screen (a dialog asking for the
// user name; no real service) and the non-member sign-in. Both answer through CtripLoginManager.
package ctrip.business.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.bus.BusObject;

public class LoginBusObject extends BusObject {
    public LoginBusObject() {
        super("login");
    }

    @Override
    public Object doDataJob(Context context, String key, Object... value) {
        if ("login/sendNonMemberLogin".equalsIgnoreCase(key)) {
            CtripLoginManager.login("nonmember", true);
            return Sender.createSenderResult("nonMemberLogin");
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String key, AsyncCallResultListener result, Object... params) {
        if ("login/jumpToMemberLoginWithBlock".equalsIgnoreCase(key) && params.length > 0 && params[0] instanceof Activity) {
            final EditText name = new EditText((Activity) params[0]);
            name.setHint("用户名");
            new AlertDialog.Builder((Activity) params[0]).setTitle("登录").setView(name)
                    .setPositiveButton("登录", (dialog, which) -> {
                        boolean signedIn = name.getText().length() > 0;
                        if (signedIn) {
                            CtripLoginManager.login(name.getText().toString(), false);
                        }
                        CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(signedIn));
                    })
                    .setNegativeButton("取消", (dialog, which) -> CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(false)))
                    .setCancelable(false)
                    .show();
        } else if (result != null) {
            result.asyncCallResult("-1");
        }
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
