// Stand-in for the host app's reverse-geocoded address: the address text the location setting gives.
package ctrip.android.location;

import org.json.JSONException;
import org.json.JSONObject;

public class CTGeoAddress {
    public final String formattedAddress;

    public CTGeoAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public JSONObject toJSONObjectForHybrid() throws JSONException {
        return new JSONObject().put("formattedAddress", formattedAddress);
    }
}
