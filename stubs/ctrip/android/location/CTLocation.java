// Stand-in for the host app's location results: why locating failed.
package ctrip.android.location;

public class CTLocation {
    public enum CTLocationFailType {
        CTLocationFailTypeNotEnabled, CTLocationFailTypeCoordinate, CTLocationFailTypeTimeout,
        CTLocationFailTypeGeoAddress, CTLocationFailTypeCtripCity
    }
}
