// Stand-in for the host app's map point: a point in one coordinate system (WGS84, GCJ02 or BD09),
// converted with the published formulas (GCJ02 offsets inside China only; BD09 from GCJ02).
package ctrip.android.baidumap;

import ctrip.geo.convert.GeoType;

public class CtripMapLatLng {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private double latitude;
    private double longitude;
    private GeoType coordinateType;

    /** The type a name gives ("wgs84", "gcj02", "bd09"; any case), or null for another name. */
    public static GeoType getMapTypeFromString(String type) {
        for (GeoType geoType : GeoType.values()) {
            if (geoType.name().equalsIgnoreCase(type)) {
                return geoType;
            }
        }
        return null;
    }

    public void setLatLngPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setCoordinateType(GeoType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Converts the point into the target system; a point of unknown type stays as it is. */
    public void convetTypeLatLng(GeoType target) {
        if (coordinateType == null || coordinateType == target) {
            return;
        }
        if (coordinateType == GeoType.BD09) {
            fromBd09();
        } else if (coordinateType == GeoType.WGS84) {
            double[] d = gcjOffset(latitude, longitude);
            latitude += d[0];
            longitude += d[1];
        }
        // now GCJ02
        if (target == GeoType.BD09) {
            double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
            double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
            longitude = z * Math.cos(theta) + 0.0065;
            latitude = z * Math.sin(theta) + 0.006;
        } else if (target == GeoType.WGS84) {
            double[] d = gcjOffset(latitude, longitude);
            latitude -= d[0];
            longitude -= d[1];
        }
        coordinateType = target;
    }

    private void fromBd09() {
        double x = longitude - 0.0065, y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        longitude = z * Math.cos(theta);
        latitude = z * Math.sin(theta);
    }

    /** The GCJ02 offset (dLat, dLng) of a WGS84 point; none outside China. */
    private static double[] gcjOffset(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {0, 0};
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {dLat, dLng};
    }
}
