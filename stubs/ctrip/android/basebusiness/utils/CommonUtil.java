// Stand-in for the host app's common helpers: a short toast on the application.
package ctrip.android.basebusiness.utils;

import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;

public class CommonUtil {
    public static void showToast(String text) {
        Toast.makeText(FoundationContextHolder.context, text, Toast.LENGTH_SHORT).show();
    }
}
