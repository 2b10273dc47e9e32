// Stand-in for the host app's geo library: the coordinate systems of a point.
package ctrip.geo.convert;

public enum GeoType {
    WGS84, GCJ02, BD09
}
