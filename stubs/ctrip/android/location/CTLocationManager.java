// Stand-in for the host app's location service, a device here: the coordinates are the setting
// crn.location ("latitude,longitude"), the address crn.location.address and the city
// crn.location.city, read when locating starts (a run or a test sets them). Without the coordinates
// locating is off; a missing address or city fails that stage.
package ctrip.android.location;

import android.os.Handler;
import android.os.Looper;

public class CTLocationManager {
    private static final CTLocationManager sInstance = new CTLocationManager();

    public static CTLocationManager getInstance() {
        return sInstance;
    }

    public void startLocating(int timeoutMillis, boolean useCache, final CTLocationListener listener, boolean needCtripCity) {
        final String coordinate = System.getProperty("crn.location");
        final String address = System.getProperty("crn.location.address");
        final String city = System.getProperty("crn.location.city");
        new Handler(Looper.getMainLooper()).post(() -> {
            String[] latLon = coordinate == null ? null : coordinate.split(",");
            if (latLon == null || latLon.length != 2) {
                listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                return;
            }
            listener.onCoordinateSuccess(new CTCoordinate2D(Double.parseDouble(latLon[1].trim()), Double.parseDouble(latLon[0].trim()), 10));
            if (address == null) {
                listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeGeoAddress);
                return;
            }
            listener.onGeoAddressSuccess(new CTGeoAddress(address));
            if (city == null) {
                listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                return;
            }
            listener.onLocationCtripCity(new CTCtripCity(city));
        });
    }
}
