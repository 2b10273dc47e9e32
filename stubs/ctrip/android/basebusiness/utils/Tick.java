// Stand-in for the host app's timing probe: it logs how long a named step took.
package ctrip.android.basebusiness.utils;

import android.util.Log;

public class Tick {
    private static String sName;
    private static long sStart;

    public static void start(String name) {
        sName = name;
        sStart = System.nanoTime();
    }

    public static void end() {
        Log.d("Tick", sName + " took " + (System.nanoTime() - sStart) / 1000 + " us");
    }
}
