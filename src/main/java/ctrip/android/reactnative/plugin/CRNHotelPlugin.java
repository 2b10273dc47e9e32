/*
 * Serves the JS "Hotel" plugin with three actions that hand off to native hotel and gallery
 * screens. goToHotel builds a JSON request and calls the hotel/detail_action bus entry
 * synchronously. goToImgDetail converts a JS image list into ImageItem objects and opens the
 * large-image gallery. showTonightSheet starts an asynchronous bus call and forwards its answer to
 * JS as "yes" or "no". Only showTonightSheet uses the callback; the other two send nothing back to
 * JS.
 */
package ctrip.android.reactnative.plugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.view.gallery.Gallery;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CRNHotelPlugin extends CRNPlugin {

    public CRNHotelPlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Hotel";
    }

    @Override
    public void callFunction(String function, ReadableMap params,
            final Callback callback) {
        if (StringUtil.emptyOrNull(function)) {
            return;
        }

        if (function.equals("goToHotel")) {
            // The hotel, id and htype reads sit outside the try block below, so failures in them
            // are not caught by it.
            ReadableMap hotel = params.getMap("hotel");
            int hotel_id = hotel.getInt("id");
            int hotel_data_type = hotel.getInt("htype");
            try {
                JSONObject hotelJson = new JSONObject();
                hotelJson.put("hotel_id", hotel_id);
                hotelJson.put("hotel_data_type", hotel_data_type);
                // The stay always runs from DateUtil's current date to its next date; JS cannot
                // set either date.
                hotelJson.put("check_in", DateUtil.getCurrentDate());
                hotelJson.put("check_out", DateUtil.getNextDate());

                Bus.callData(CtripBaseApplication.getInstance()
                        .getCurrentActivity(), "hotel/detail_action", hotelJson);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (function.equals("goToImgDetail")) {
            if (params != null) {
                try {
                    ImageItem imgItem;
                    ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();
                    int index = params.getInt("index");
                    // imgList must be a native-backed array. Each element is read as a map with
                    // biu for the large URL, siu for the small URL, and an imginfo map whose date
                    // becomes the description.
                    ArrayList<Object> imgList = ((ReadableNativeArray) params
                            .getArray("imgList")).toArrayList();
                    int size = imgList.size();
                    HashMap<String, Object> imgMap;
                    for (int i = 0; i < size; i++) {
                        imgMap = (HashMap<String, Object>) imgList.get(i);
                        imgItem = new ImageItem();
                        imgItem.largeUrl = imgMap.get("biu").toString();
                        imgItem.smallUrl = imgMap.get("siu").toString();
                        imgItem.description = ((HashMap<String, Object>) imgMap
                                .get("imginfo")).get("date").toString();
                        imgs.add(imgItem);
                    }
                    Gallery.showLargeImages(CtripBaseApplication.getInstance()
                            .getCurrentActivity(), imgs, index);
                } catch (Exception e) {
                    // A missing key or wrong type in any element throws before the gallery opens,
                    // so one bad entry means no gallery at all; the error is only printed.
                    e.printStackTrace();
                }
            }

        } else if (!StringUtil.emptyOrNull(function)
                && function.equals("showTonightSheet")) {
            // The trailing new Object() is the only extra argument given to this bus call, and the
            // callback is invoked only from the listener once the bus answers.
            Bus.asyncCallData(CtripBaseApplication.getInstance()
                    .getCurrentActivity(), "hotel/receipt_coupon_action", new BusObject.AsyncCallResultListener() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void asyncCallResult(String result, Object... values) {
                    
                    // Any answer other than exactly "yes", compared case-sensitively, is sent to
                    // JS as "no".
                    if (result.equals("yes")) {
                        callback.invoke("yes");
                    } else {
                        callback.invoke("no");
                    }

                }
            }, new Object());

        }

    }
}
