// Stand-in for the host app's holder of the application context, set when the application starts.
package ctrip.foundation;

import android.app.Application;
import android.content.Context;

public class FoundationContextHolder {
    public static Context context;

    public static Application getApplication() {
        return (Application) context;
    }
}
