/*
 * Supplies the React Native module "NativeResource", whose only job is to export a fixed table of
 * image descriptors to JavaScript as module constants. The table is built fresh on each
 * getConstants call and has the shape {"images": {key: {uri, width, height}}}. Each uri is a
 * native resource name rather than a URL, and every entry is 33 by 33. There are no methods that
 * JavaScript can call, and no state is kept between calls.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class CRNNativeResource extends ReactContextBaseJavaModule {
    /**
     * Keys used inside each image descriptor map. JavaScript reads these exact strings, so
     * renaming one breaks every consumer.
     */
    private final static String URI = "uri";
    private final static String WIDTH = "width";
    private final static String HEIGHT = "height";

    public CRNNativeResource(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, so its constants appear there as the
        // images table.
        return "NativeResource";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The outer map holds a single key, "images". Its value is the inner images map, which is
        // filled in after it has already been placed in constants; this works because put stores
        // the map reference.
        final Map<String, Object> constants = new HashMap<>();
        Map<String, Object> images = new HashMap<>();
        constants.put("images", images);

        // The item variable is reused, but each entry gets its own new HashMap. If one map were
        // shared, every key would point at the same object and show only the values written last.
        Map<String, Object> item = null;
        item = new HashMap<>();
        item.put(URI, "common_btn_back_arrow");//common_btn_back_arrow
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_back", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_home");//common_icon_home
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_home", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_home_text");//common_icon_home_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_home_text", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_phone");//common_icon_phone
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_phone", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_phone_text");//common_icon_phone_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_phone_text", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_unfavorite");//common_icon_hybrid_unfavorite
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        // The key icon_favorite uses the unfavorite resource name, and icon_favorited uses the
        // favorite one. JavaScript picks an image by key, so the names on each side must stay
        // paired exactly as written.
        images.put("icon_favorite", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_unfavorite_text");//common_icon_hybrid_unfavorite_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_favorite_text", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_favorite");//common_icon_hybrid_favorite
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_favorited", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_favorite_text");//common_icon_hybrid_favorite_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_favorited_text", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_share");//common_icon_hybrid_share
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_share", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_hybrid_share_text");//common_icon_hybrid_share_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_share_text", item);

        item = new HashMap<>();
        item.put(URI, "common_iconzoomnormal");//common_iconzoomnormal
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_search", item);

        item = new HashMap<>();
        item.put(URI, "common_iconzoomnormal_text");//common_iconzoomnormal_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_search_text", item);

        item = new HashMap<>();
        item.put(URI, "common_iconmorenormal");//common_iconmorenormal
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_more", item);

        item = new HashMap<>();
        item.put(URI, "common_iconmorenormal_text");//common_iconmorenormal_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_more_text", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_customer_service");//common_icon_customer_service
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_customer_service", item);

        item = new HashMap<>();
        item.put(URI, "common_icon_customer_service_text");//common_icon_customer_service_text
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_customer_service_text", item);

        item = new HashMap<>();
        // Unlike the other icons, which have separate _text resources, icon_location and
        // icon_location_text both point to change_salecity.
        item.put(URI, "change_salecity");//change_salecity
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_location", item);

        item = new HashMap<>();
        item.put(URI, "change_salecity");//change_salecity
        item.put(WIDTH, 33);
        item.put(HEIGHT, 33);
        images.put("icon_location_text", item);

        // Every call returns a new, independent map tree, so a caller that changes it does not
        // affect later calls.
        return constants;
    }
}
