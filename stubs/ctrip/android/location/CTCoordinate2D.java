// Stand-in for the host app's coordinate: longitude, latitude and accuracy in metres.
package ctrip.android.location;

public class CTCoordinate2D {
    public double longitude;
    public double latitude;
    public double accuracy;

    public CTCoordinate2D(double longitude, double latitude, double accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }
}
