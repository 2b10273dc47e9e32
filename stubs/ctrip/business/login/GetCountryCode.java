// Stand-in for the host login module's country calling codes: one code as the picker shows it.
package ctrip.business.login;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCountryCode {
    public static class CountryCodeInfoModel {
        public int code;
        public String cn = "";
        public int open;

        public JSONObject toJSONString(CountryCodeInfoModel model) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", model.code).put("cn", model.cn).put("open", model.open);
            } catch (JSONException e) {
                // put fails only on a non-finite number
            }
            return json;
        }
    }
}
