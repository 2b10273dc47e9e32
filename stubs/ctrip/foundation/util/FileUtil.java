// Stand-in for the host app's file helpers.
package ctrip.foundation.util;

import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }
}
