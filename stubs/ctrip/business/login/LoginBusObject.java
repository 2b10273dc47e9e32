// Stand-in for the host's login module on the Bus: a plain login screen (a dialog asking for the
// user name; no real service) and the non-member sign-in. Both answer through CtripLoginManager.
// login/selectCountryCode shows a plain list of country calling codes to pick from and answers the
// pick to the CountryCodeSelCallBack it was given.
package ctrip.business.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.bus.BusObject;

public class LoginBusObject extends BusObject {
    private static final int[] CODES = {86, 852, 853, 886, 1, 44, 81, 82, 65};
    private static final String[] NAMES = {"中国", "中国香港", "中国澳门", "中国台湾", "美国", "英国", "日本", "韩国", "新加坡"};

    public LoginBusObject() {
        super("login");
    }

    @Override
    public Object doDataJob(Context context, String key, Object... value) {
        if ("login/sendNonMemberLogin".equalsIgnoreCase(key)) {
            CtripLoginManager.login("nonmember", true);
            return Sender.createSenderResult("nonMemberLogin");
        } else if ("login/selectCountryCode".equalsIgnoreCase(key)) {
            selectCountryCode(context, (GetCountryCode.CountryCodeInfoModel) value[0], (CtripLoginManager.CountryCodeSelCallBack) value[1]);
        }
        return null;
    }

    private static void selectCountryCode(Context context, GetCountryCode.CountryCodeInfoModel current, final CtripLoginManager.CountryCodeSelCallBack callBack) {
        String[] items = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            items[i] = "+" + CODES[i] + " " + NAMES[i];
        }
        new AlertDialog.Builder(context)
                .setTitle("选择国家/地区 (当前 +" + current.code + ")")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GetCountryCode.CountryCodeInfoModel picked = new GetCountryCode.CountryCodeInfoModel();
                        picked.code = CODES[which];
                        picked.cn = NAMES[which];
                        picked.open = 1;
                        callBack.onItemClick(picked);
                    }
                })
                .show();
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
