// Stand-in for the host app's city mapping: the city each business set as the user's, kept while
// the app runs.
package ctrip.business.citymapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTCityMappingUtils {
    private static final Map<String, Map<String, Object>> sMappings = new HashMap<>();

    /** The mapping set for the business (an empty list when none is). */
    public static synchronized List<Map<String, Object>> getCurrentCityMappingLocations(String bizType) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (sMappings.containsKey(bizType)) {
            list.add(sMappings.get(bizType));
        }
        return list;
    }

    public static synchronized void setCityMapping(int globalId, int geoCategoryId, String sourceType, String bizType) {
        Map<String, Object> mapping = new HashMap<>();
        mapping.put("globalId", globalId);
        mapping.put("geocategoryid", geoCategoryId);
        mapping.put("sourceType", sourceType);
        sMappings.put(bizType, mapping);
    }
}
