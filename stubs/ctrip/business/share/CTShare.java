// Stand-in for the host app's share component: every channel goes through the system share
// Intent (a chooser); the custom share first shows a plain panel (a dialog) of the channels the
// page offers. The result answers whether the share could start; content without text and link is
// a parameter error.
package ctrip.business.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CTShare {
    public enum CTShareType {
        CTShareTypeWeixinFriend(1, "WeixinFriend"), CTShareTypeWeixinCircle(2, "WeixinCircle"), CTShareTypeQQ(4, "QQ"),
        CTShareTypeSinaWeibo(8, "SinaWeibo"), CTShareTypeSMS(16, "SMS"), CTShareTypeEmail(32, "Email"),
        CTShareTypeCopy(64, "Copy"), CTShareTypeOSMore(128, "OSMore");

        private final int value;
        private final String name;

        CTShareType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The channel of this name, or null for a name no channel has. */
        public static CTShareType getShareTypeByName(String name) {
            for (CTShareType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum CTShareResult {
        CTShareResultSuccess(0), CTShareResultCancel(1), CTShareResultFail(2), CTShareResultParamError(3);

        private final int value;

        CTShareResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface CTShareResultListener {
        void onShareResultBlock(CTShareResult result, CTShareType type, String msg);
    }

    /** Gives the content to share on the channel the user picked (null: nothing for it). */
    public interface CTShareDataSourceListener {
        CTShareModel getShareModel(CTShareType type);
    }

    private final Context mContext;
    private final String mBusinessCode;

    public CTShare(Context context, String businessCode) {
        mContext = context;
        mBusinessCode = businessCode;
    }

    public void doOneShare(CTShareModel model, CTShareType type, CTShareResultListener listener) {
        share(model, type, listener);
    }

    public void doCommonShare(CTShareModel model, CTShareResultListener listener) {
        share(model, CTShareType.CTShareTypeOSMore, listener);
    }

    /** Shows the panel of the channels in the mask (CTShareType values or-ed together). */
    public void doCustomShare(final CTShareDataSourceListener source, final CTShareResultListener listener, int typeMask) {
        final List<CTShareType> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (CTShareType type : CTShareType.values()) {
            if ((typeMask & type.value) != 0) {
                types.add(type);
                names.add(type.name);
            }
        }
        new AlertDialog.Builder(mContext).setTitle("分享到")
                .setItems(names.toArray(new String[0]), (dialog, which) -> share(source.getShareModel(types.get(which)), types.get(which), listener))
                .setNegativeButton("取消", (dialog, which) -> listener.onShareResultBlock(CTShareResult.CTShareResultCancel, null, "cancel"))
                .show();
    }

    private void share(CTShareModel model, CTShareType type, CTShareResultListener listener) {
        CTShareResult result;
        if (model == null || type == null || (TextUtils.isEmpty(model.text) && TextUtils.isEmpty(model.linkUrl))) {
            result = CTShareResult.CTShareResultParamError;
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, model.title)
                    .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(model.linkUrl) ? model.text : model.text + " " + model.linkUrl);
            Intent chooser = Intent.createChooser(send, model.title);
            if (!(mContext instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(chooser);
                result = CTShareResult.CTShareResultSuccess;
            } catch (ActivityNotFoundException e) {
                result = CTShareResult.CTShareResultFail;
            }
            if (model.showResultToast) {
                Toast.makeText(mContext, result == CTShareResult.CTShareResultSuccess ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
        listener.onShareResultBlock(result, type, mBusinessCode);
    }
}
