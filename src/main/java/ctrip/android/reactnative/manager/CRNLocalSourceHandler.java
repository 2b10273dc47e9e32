/*
 * Resolves a React Native local image name to an Android drawable resource id by searching several
 * module packages. A static table built on first construction maps short module keys to package
 * names. resolveResourceId asks Resources.getIdentifier for a "drawable" of the given name in each
 * package and stops at the first non-zero id.
 */
package ctrip.android.reactnative.manager;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.facebook.react.views.imagehelper.LocalSourceHandler;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

public class CRNLocalSourceHandler implements LocalSourceHandler {
    /**
     * The map is static and shared by every instance. Only its values, the package names, are used
     * in lookups; the keys are never read.
     */
    private static ArrayMap<String, String> RES_MODULE_CONFIG;

    public CRNLocalSourceHandler() {
        // The table is filled only when it is still null, so later instances reuse the same 33
        // entries.
        if (null == RES_MODULE_CONFIG) {
            RES_MODULE_CONFIG = new ArrayMap<String, String>();
            RES_MODULE_CONFIG.put("main", "ctrip.android.view");
            RES_MODULE_CONFIG.put("publicproduct", "ctrip.android.publicproduct");
            RES_MODULE_CONFIG.put("flight", "ctrip.android.flight");
            RES_MODULE_CONFIG.put("flightdispatch", "ctrip.android.flight.dispatch");
            RES_MODULE_CONFIG.put("flightusecar", "ctrip.android.flight.usecar");
            RES_MODULE_CONFIG.put("hotel", "ctrip.android.hotel");
            RES_MODULE_CONFIG.put("hotelcomment", "ctrip.android.hotel.comment");
            RES_MODULE_CONFIG.put("hotelpassenger", "ctrip.android.hotel.passenger");
            RES_MODULE_CONFIG.put("hotelmap", "ctrip.android.hotel.map");
            RES_MODULE_CONFIG.put("hotelorder", "ctrip.android.hotel.order");
            RES_MODULE_CONFIG.put("hoteldetail", "ctrip.android.hotel.detail");
            RES_MODULE_CONFIG.put("hoteltool", "ctrip.android.hotel.tool");
            RES_MODULE_CONFIG.put("destination", "ctrip.android.destination");
            RES_MODULE_CONFIG.put("destinationschedule", "ctrip.android.destination.schedule");
            RES_MODULE_CONFIG.put("destinationstrategy", "ctrip.android.destination.strategy");
            RES_MODULE_CONFIG.put("qrcode", "ctrip.android.qrcode");
            RES_MODULE_CONFIG.put("myctrip", "ctrip.android.myctrip");
            RES_MODULE_CONFIG.put("login", "ctrip.android.login");
            RES_MODULE_CONFIG.put("schedule", "ctrip.android.schedule");
            RES_MODULE_CONFIG.put("schedulejan", "ctrip.android.schedule.jan");
            RES_MODULE_CONFIG.put("train", "ctrip.android.train");
            RES_MODULE_CONFIG.put("trainpart", "ctrip.android.train.part");
            RES_MODULE_CONFIG.put("search", "ctrip.android.search");
            RES_MODULE_CONFIG.put("voice", "ctrip.android.voice");
            RES_MODULE_CONFIG.put("call", "ctrip.android.call");
            RES_MODULE_CONFIG.put("chat", "ctrip.android.chat");
            RES_MODULE_CONFIG.put("pay", "ctrip.android.pay");
            RES_MODULE_CONFIG.put("translator", "ctrip.android.translator");
            RES_MODULE_CONFIG.put("webdav", "ctrip.android.webdav");
            RES_MODULE_CONFIG.put("customerservice", "ctrip.android.customerservice");
            RES_MODULE_CONFIG.put("tour", "ctrip.android.tour");
            RES_MODULE_CONFIG.put("debug", "ctrip.android.debug");
            RES_MODULE_CONFIG.put("crn", "ctrip.android.reactnative");
        }
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public int resolveResourceId(Context context, String name) {
        int resId = 0;
        // ArrayMap orders its entries by key hash, not by insertion order. If two packages define
        // the same drawable name, the one that wins depends on that hash order.
        for (String value : RES_MODULE_CONFIG.values()) {
            resId = context.getResources().getIdentifier(name, "drawable", value);
            if (resId != 0) {
                break;
            }
        }
        return resId;
    }
}
