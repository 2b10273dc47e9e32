// Stand-in for the Baidu map SDK: makes map images from bitmaps or the app's drawables.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    /** The application context; the SDK gets it when it starts, here from the first map view. */
    static Context sContext;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** Null when no drawable has that id. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return fromBitmap(BitmapFactory.decodeResource(sContext.getResources(), resourceId));
    }
}
