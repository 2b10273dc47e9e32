// Stand-in for the host app's install channel: the values are settings (system properties
// crn.channel.<field>), by default the app's own channel 8888.
package ctrip.business.util;

import android.content.Context;

public class ChannelUtil {
    public static class ChannelInfo {
        public String sourceId;
        public String telephone;
        public String voipChannel;
        public String alianceId;
        public String ouId;
        public String sId;
    }

    public static ChannelInfo getChannelInfo(Context context) {
        ChannelInfo info = new ChannelInfo();
        info.sourceId = System.getProperty("crn.channel.sourceId", "8888");
        info.telephone = System.getProperty("crn.channel.telephone", "");
        info.voipChannel = System.getProperty("crn.channel.voipChannel", "");
        info.alianceId = System.getProperty("crn.channel.alianceId", "");
        info.ouId = System.getProperty("crn.channel.ouId", "");
        info.sId = System.getProperty("crn.channel.sId", "8888");
        return info;
    }
}
