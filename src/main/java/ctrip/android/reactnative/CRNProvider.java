/*
 * Supplies the fixed registrations a React Native host needs: a map from short module keys to
 * package names, plus lists of native modules, view managers, plugins and React packages. Every
 * member is static. Only the map is kept in a shared static field and built lazily on first
 * request; each list method builds new instances on every call. The native-module and view-manager
 * lists wire the ReactApplicationContext passed in into the objects that need it, while plugins
 * and packages are built without arguments. No call order is required between the methods.
 */
package ctrip.android.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;

import ctrip.android.reactnative.packages.CRNApplicationEnv;
import ctrip.android.reactnative.packages.CRNBaseReactPackage;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.packages.CRNDeviceEnv;
import ctrip.android.reactnative.packages.CRNHTTPClient;
import ctrip.android.reactnative.packages.CRNNativeCall;
import ctrip.android.reactnative.packages.CRNNativeResource;
import ctrip.android.reactnative.packages.CRNSOTPClient;
import ctrip.android.reactnative.plugins.CRNABTestPlugin;
import ctrip.android.reactnative.plugins.CRNAddressBookPlugin;
import ctrip.android.reactnative.plugins.CRNBirthdayPickerPlugin;
import ctrip.android.reactnative.plugins.CRNBusinessPlugin;
import ctrip.android.reactnative.plugins.CRNCalendarPlugin;
import ctrip.android.reactnative.plugins.CRNCountryCodePlugin;
import ctrip.android.reactnative.plugins.CRNDevPlugin;
import ctrip.android.reactnative.plugins.CRNEncryptPlugin;
import ctrip.android.reactnative.plugins.CRNEnvPlugin;
import ctrip.android.reactnative.plugins.CRNEventPlugin;
import ctrip.android.reactnative.plugins.CRNImagePlugin;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNLocatePlugin;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNMobileConfigPlugin;
import ctrip.android.reactnative.plugins.CRNNotificationPlugin;
import ctrip.android.reactnative.plugins.CRNPackageInfoPlugin;
import ctrip.android.reactnative.plugins.CRNPagePlugin;
import ctrip.android.reactnative.plugins.CRNPhotoBrowserPlugin;
import ctrip.android.reactnative.plugins.CRNPickerPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNScreenShotPlugin;
import ctrip.android.reactnative.plugins.CRNSharePlugin;
import ctrip.android.reactnative.plugins.CRNSotpCookiePlugin;
import ctrip.android.reactnative.plugins.CRNStoragePlugin;
import ctrip.android.reactnative.plugins.CRNToastPlugin;
import ctrip.android.reactnative.plugins.CRNUBTPlugin;
import ctrip.android.reactnative.plugins.CRNURLPlugin;
import ctrip.android.reactnative.plugins.CRNUserPlugin;
import ctrip.android.reactnative.plugins.CRNZipPlugin;
import ctrip.android.reactnative.views.CtripMessageBoxManager;
import ctrip.android.reactnative.views.CtripSwithBarManager;
import ctrip.android.reactnative.views.LoadingViewManager;
import ctrip.android.reactnative.views.NumberPickerManager;
import ctrip.android.reactnative.views.blur.BlurViewManager;
import ctrip.android.reactnative.views.gradient.LinearGradientManager;
import ctrip.android.reactnative.views.htmltext.HtmlTextManager;
import ctrip.android.reactnative.views.mapview.AirMapBlueManager;
import ctrip.android.reactnative.views.mapview.AirMapCalloutManager;
import ctrip.android.reactnative.views.mapview.AirMapCircleManager;
import ctrip.android.reactnative.views.mapview.AirMapDarkManager;
import ctrip.android.reactnative.views.mapview.AirMapLiteManager;
import ctrip.android.reactnative.views.mapview.AirMapManager;
import ctrip.android.reactnative.views.mapview.AirMapMarkerManager;
import ctrip.android.reactnative.views.mapview.AirMapModule;
import ctrip.android.reactnative.views.mapview.AirMapPolygonManager;
import ctrip.android.reactnative.views.mapview.AirMapPolylineManager;
import ctrip.android.reactnative.views.mapview.AirMapUrlTileManager;
import ctrip.android.reactnative.views.mapview.AirMapWhiteManager;
import ctrip.android.reactnative.views.picker.DateTimePickerManager;
import ctrip.android.reactnative.views.recyclerview.RecyclerHeaderViewManager;
import ctrip.android.reactnative.views.recyclerview.RecyclerViewManager;
import ctrip.android.reactnative.views.scroll.QReactScrollableViewManager;
import ctrip.android.reactnative.views.scrollview.CustomScrollViewManager;
import ctrip.android.reactnative.views.scrollview.ScrollFooterViewManager;
import ctrip.android.reactnative.views.scrollview.ScrollHeaderViewManager;
import ctrip.android.reactnative.views.swipeview.SwipeViewManager;
import ctrip.android.reactnative.views.video.ReactVideoViewManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CRNProvider {

    /**
     * Cache for provideResourceModuleConfig. It stays null until the first call fills it, and that
     * same instance is handed to every later caller, so changes a caller makes to it are seen by
     * all later callers.
     */
    private static HashMap<String, String> mResourceModuleConfigMap = null;

    /**
     * Maps 34 distinct lowercase keys to dotted package names. Most keys are the segments after
     * "ctrip.android." joined without dots, so "hotelmap" gives "ctrip.android.hotel.map" and
     * "schedulejan" gives "ctrip.android.schedule.jan". The exceptions are "main", which gives
     * "ctrip.android.view", and "crn", which gives this class's own package. An unknown key gets
     * null from HashMap.get.
     */
    public static HashMap<String, String> provideResourceModuleConfig() {
        // Later calls return here, so the puts below run only once unless the field is set back to
        // null.
        if (mResourceModuleConfigMap != null) {
            return mResourceModuleConfigMap;
        }

        // The new map is assigned to the field before it is filled, so from this point on the
        // field is non-null.
        mResourceModuleConfigMap = new HashMap<String, String>();

        mResourceModuleConfigMap.put("main", "ctrip.android.view");
        mResourceModuleConfigMap.put("publicproduct", "ctrip.android.publicproduct");
        mResourceModuleConfigMap.put("flight", "ctrip.android.flight");
        mResourceModuleConfigMap.put("flightdispatch", "ctrip.android.flight.dispatch");
        mResourceModuleConfigMap.put("flightusecar", "ctrip.android.flight.usecar");
        mResourceModuleConfigMap.put("flightpassenger", "ctrip.android.flight.passenger");
        mResourceModuleConfigMap.put("hotel", "ctrip.android.hotel");
        mResourceModuleConfigMap.put("hotelcomment", "ctrip.android.hotel.comment");
        mResourceModuleConfigMap.put("hotelpassenger", "ctrip.android.hotel.passenger");
        mResourceModuleConfigMap.put("hotelmap", "ctrip.android.hotel.map");
        mResourceModuleConfigMap.put("hotelorder", "ctrip.android.hotel.order");
        mResourceModuleConfigMap.put("hoteldetail", "ctrip.android.hotel.detail");
        mResourceModuleConfigMap.put("hoteltool", "ctrip.android.hotel.tool");
        mResourceModuleConfigMap.put("destination", "ctrip.android.destination");
        mResourceModuleConfigMap.put("destinationschedule", "ctrip.android.destination.schedule");
        mResourceModuleConfigMap.put("destinationstrategy", "ctrip.android.destination.strategy");
        mResourceModuleConfigMap.put("qrcode", "ctrip.android.qrcode");
        mResourceModuleConfigMap.put("myctrip", "ctrip.android.myctrip");
        mResourceModuleConfigMap.put("login", "ctrip.android.login");
        mResourceModuleConfigMap.put("schedule", "ctrip.android.schedule");
        mResourceModuleConfigMap.put("schedulejan", "ctrip.android.schedule.jan");
        mResourceModuleConfigMap.put("train", "ctrip.android.train");
        mResourceModuleConfigMap.put("trainpart", "ctrip.android.train.part");
        mResourceModuleConfigMap.put("search", "ctrip.android.search");
        mResourceModuleConfigMap.put("voice", "ctrip.android.voice");
        mResourceModuleConfigMap.put("call", "ctrip.android.call");
        mResourceModuleConfigMap.put("chat", "ctrip.android.chat");
        mResourceModuleConfigMap.put("pay", "ctrip.android.pay");
        mResourceModuleConfigMap.put("translator", "ctrip.android.translator");
        mResourceModuleConfigMap.put("webdav", "ctrip.android.webdav");
        mResourceModuleConfigMap.put("customerservice", "ctrip.android.customerservice");
        mResourceModuleConfigMap.put("tour", "ctrip.android.tour");
        mResourceModuleConfigMap.put("debug", "ctrip.android.debug");
        // The last entry points at the package this class lives in.
        mResourceModuleConfigMap.put("crn", "ctrip.android.reactnative");

        return mResourceModuleConfigMap;
    }

    /**
     * Builds eight modules, each given the same context. AirMapModule is the only one taken from
     * the views package rather than packages. Arrays.asList gives a fixed-size list: set works,
     * but add or remove throws UnsupportedOperationException, so callers that need to extend it
     * must copy it first.
     */
    public static List<NativeModule> provideNativeModules(ReactApplicationContext context) {
        return Arrays.<NativeModule> asList(new CRNNativeCall(context), new CRNHTTPClient(context), new CRNSOTPClient(context), new CRNApplicationEnv(context),
                new CRNDeviceEnv(context), new CRNChannelEnv(context), new CRNNativeResource(context), new AirMapModule(context));
    }

    /**
     * Builds 27 view managers. Only the nine map managers from AirMapPolylineManager through
     * AirMapUrlTileManager take the context; AirMapCalloutManager, AirMapMarkerManager and every
     * other manager are built without arguments. The list is fixed-size, as in
     * provideNativeModules.
     */
    public static List<ViewManager> provideViewManagers(ReactApplicationContext context) {
        return Arrays.<ViewManager>asList(new HtmlTextManager(), new SwipeViewManager(), new LoadingViewManager(), new RecyclerHeaderViewManager(),
                new RecyclerViewManager(), new DateTimePickerManager(), new NumberPickerManager(), new BlurViewManager(),
                new QReactScrollableViewManager(), new LinearGradientManager(), new AirMapCalloutManager(), new AirMapMarkerManager(),
                new AirMapPolylineManager(context), new AirMapPolygonManager(context), new AirMapCircleManager(context),
                new AirMapBlueManager(context), new AirMapDarkManager(context), new AirMapWhiteManager(context),
                new AirMapManager(context), new AirMapLiteManager(context), new AirMapUrlTileManager(context), new ReactVideoViewManager(),
                new CustomScrollViewManager(), new ScrollHeaderViewManager(), new ScrollFooterViewManager(),
                new CtripMessageBoxManager(), new CtripSwithBarManager());
    }

    /**
     * Builds 29 plugins with no-argument constructors and returns them typed only as CRNPlugin, so
     * callers handle them through that type alone. No context is passed here, unlike the native
     * modules and view managers above. New instances are created on every call, so each caller
     * gets its own set.
     */
    public static List<CRNPlugin> providePlugins() {
        return Arrays.<CRNPlugin>asList(new CRNEnvPlugin(), new CRNLogPlugin(), new CRNURLPlugin(), new CRNUserPlugin(),
                new CRNPagePlugin(), new CRNToastPlugin(), new CRNLoadingPlugin(), new CRNPhotoBrowserPlugin(), new CRNLocatePlugin(),
                new CRNPickerPlugin(), new CRNAddressBookPlugin(), new CRNCalendarPlugin(), new CRNEncryptPlugin(), new CRNABTestPlugin(),
                new CRNBirthdayPickerPlugin(), new CRNStoragePlugin(), new CRNSharePlugin(), new CRNNotificationPlugin(), new CRNMobileConfigPlugin(),
                new CRNDevPlugin(), new CRNScreenShotPlugin(), new CRNEventPlugin(), new CRNZipPlugin(), new CRNBusinessPlugin(), new CRNCountryCodePlugin(),
                new CRNPackageInfoPlugin(),new CRNImagePlugin(),new CRNUBTPlugin(),new CRNSotpCookiePlugin());
    }

    /**
     * Returns two packages: the stock MainReactPackage from the React Native shell and
     * CRNBaseReactPackage. These are kept separate from the module and view-manager lists above,
     * and this list is fixed-size as well.
     */
    public static List<ReactPackage> provideReactPackages() {
        return Arrays.<ReactPackage>asList(new MainReactPackage(), new CRNBaseReactPackage());
    }
}
