/*
 * Exposes the app's distribution-channel details to JavaScript as constants of the module named
 * "Channel". getConstants reads the channel info from the application instance and copies its six
 * fields into a new map, under the same key names.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.base.component.CtripBaseApplication;
import ctrip.business.util.ChannelUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNChannelEnv extends ReactContextBaseJavaModule {
    public CRNChannelEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Channel";
    }

    @Override
    public Map<String, Object> getConstants() {
        ChannelUtil.ChannelInfo info = ChannelUtil.getChannelInfo(CtripBaseApplication.getInstance());
        Map<String, Object> constant = new HashMap<>();
        constant.put("sourceId", info.sourceId);
        constant.put("telephone", info.telephone);
        constant.put("voipChannel", info.voipChannel);
        constant.put("alianceId", info.alianceId);
        constant.put("ouId", info.ouId);
        constant.put("sId", info.sId);
        return constant;
    }
}
