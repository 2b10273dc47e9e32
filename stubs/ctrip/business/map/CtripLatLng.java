// Stand-in for the host app's map coordinate kinds.
package ctrip.business.map;

public class CtripLatLng {
    /** COMMON: the national grid (GCJ-02); GPS: WGS-84. */
    public enum CTLatLngType {
        COMMON, GPS
    }
}
