// Stand-in for the host app's location helpers: rough boxes around Taiwan and mainland China.
package ctrip.android.location;

public class CTLocationUtil {
    public static boolean isTaiwanLocation(CTCoordinate2D c) {
        return c.latitude >= 21.8 && c.latitude <= 25.4 && c.longitude >= 119.9 && c.longitude <= 122.1;
    }

    public static boolean isOverseaLocation(CTCoordinate2D c) {
        return c.latitude < 18 || c.latitude > 54 || c.longitude < 73 || c.longitude > 135.1;
    }
}
