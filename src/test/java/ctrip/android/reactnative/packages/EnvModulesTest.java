/*
 * Checks the constants that the Application, Device, Channel and NativeResource modules expose to
 * JS, read as JSON text through host.constants after a page opens. The Channel alianceId comes
 * from a system property set in the test, and tearDown clears it and the environment so other
 * tests see defaults.
 */
package ctrip.android.reactnative.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.example.CRNHost;

@RunWith(RobolectricTestRunner.class)
public class EnvModulesTest {
    @After
    public void tearDown() {
        Env.setEnv(null);
        System.clearProperty("crn.channel.alianceId");
    }

    @Test
    public void jsReadsTheConstantsOfApplicationDeviceChannelAndNativeResource() {
        // Set before the host is built so that Channel reports it.
        System.setProperty("crn.channel.alianceId", "a7");
        CRNHost host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=envConstants", null);

        JSONObject app = JSON.parseObject(host.constants("Application"));
        assertEquals("1.0", app.get("version"));
        assertEquals("ctrip.android.reactnative", app.get("appId"));
        assertEquals(PackageUtil.webappWorkDir.getAbsolutePath(), app.get("webappPath"));
        // Reading Application a second time must give the same clientID, so the id is stable
        // between reads.
        assertEquals(app.get("clientID"), JSON.parseObject(host.constants("Application")).get("clientID"));

        JSONObject device = JSON.parseObject(host.constants("Device"));
        assertEquals("Android_35", device.get("osVersion"));
        Resources res = host.app.getResources();
        assertEquals(res.getDisplayMetrics().widthPixels, device.getIntValue("screenWidth"));
        // statusHeight is the system status bar height in pixels divided by density and truncated
        // to int; for example, 63 px at density 2.625 gives 24.
        assertEquals((int) (res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
                / res.getDisplayMetrics().density), device.getIntValue("statusHeight"));

        JSONObject channel = JSON.parseObject(host.constants("Channel"));
        assertEquals("a7", channel.get("alianceId"));
        assertEquals("8888", channel.get("sourceId"));

        JSONObject images = JSON.parseObject(host.constants("NativeResource")).getJSONObject("images");
        // Nineteen images are expected; each uri must name a drawable in the app package
        // (identifier not 0), and each width must be 33.
        assertEquals(19, images.size());
        for (String key : images.keySet()) {
            JSONObject image = images.getJSONObject(key);
            assertNotEquals(key, 0, res.getIdentifier(image.getString("uri"), "drawable", host.app.getPackageName()));
            assertEquals(33, image.getIntValue("width"));
        }
    }

    @Test
    public void envNamesTheHostEnvironmentAndFallsBackToPrd() {
        CRNHost host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=envNames", null);
        // Each pair is the value set and the env expected back; an unknown name is expected to
        // fall back to prd.
        String[][] cases = {{"uat", "uat"}, {"battle", "battle"}, {"fat", "fat"}, {"nonsense", "prd"}};
        for (String[] c : cases) {
            Env.setEnv(c[0]);
            assertEquals(c[0], c[1], JSON.parseObject(host.constants("Application")).get("env"));
        }
    }
}
