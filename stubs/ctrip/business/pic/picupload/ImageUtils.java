// Stand-in for the host app's image helpers: where a photo was taken, from its EXIF data.
package ctrip.business.pic.picupload;

import android.media.ExifInterface;

public class ImageUtils {
    /** {longitude, latitude}, or {0, 0} when the file has no location. */
    public static double[] getImageLocation(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong)) {
                return new double[]{latLong[1], latLong[0]};
            }
        } catch (Exception e) {
            // not an image with EXIF data
        }
        return new double[]{0, 0};
    }
}
