// Stand-in for the host app's city of a location: the city name the location setting gives.
package ctrip.android.location;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCtripCity {
    public final String cityName;

    public CTCtripCity(String cityName) {
        this.cityName = cityName;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("CityName", cityName);
    }
}
