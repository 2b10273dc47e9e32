/*
 * Drives the SOTP send bridge method as JS would through CRNHost and checks what JS receives back.
 * Before the host has a local server, a send answers with code -1. After host.server() starts one,
 * each service code resolves with that code and the body the server serves for it. A path the
 * server has no answer for is rejected with its HTTP status and message.
 */
package ctrip.android.reactnative.packages;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JSRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import ctrip.example.CRNHost;
import ctrip.example.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SOTPClientTest {
    /**
     * Wraps the request in a one-element JSON array holding requestBean. The body must already be
     * JSON text, so callers pass a quoted string whose escaped content becomes jsonBody. answerTo
     * then waits for the SOTP.send answer, with 5000 as its limit.
     */
    private JSRuntime.JSCall send(CRNHost host, String serviceCode, String body) throws Exception {
        host.call("SOTP", "send", "[{\"requestBean\":{\"realServiceCode\":\"" + serviceCode + "\",\"jsonBody\":" + body + "}}]");
        return host.answerTo("SOTP", "send", 5000);
    }

    @Test
    public void sendReachesTheServiceAndResolvesItsCodeAndBody() throws Exception {
        CRNHost host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=sotp", null);
        assertEquals(List.of("-1", "no SOTP server set (crn.sotp.server)"), send(host, "10001", "\"{}\"").args);

        LocalServer server = host.server();
        server.answer("/10001", 200, "{\"price\":300}");
        server.answer("/10002", 200, "{\"rooms\":[]}");
        // The server sees jsonBody unquoted: the JSON string "{\"hotelId\":7}" arrives at /10001
        // as the request body {"hotelId":7}.
        JSRuntime.JSCall answer = send(host, "10001", "\"{\\\"hotelId\\\":7}\"");
        assertEquals("SOTP.send.resolve", answer.method);
        assertEquals(Map.of("servicecode", "10001", "body", "{\"price\":300}"), answer.args.get(0));
        assertEquals("{\"hotelId\":7}", server.received().get(0).getBody().readUtf8());
        assertEquals(Map.of("servicecode", "10002", "body", "{\"rooms\":[]}"), send(host, "10002", "\"{}\"").args.get(0));

        JSRuntime.JSCall error = send(host, "99999", "\"{}\"");
        assertEquals("SOTP.send.reject", error.method);
        assertEquals(List.of("404", "no answer for /99999"), error.args);
        server.shutdown();
    }
}
