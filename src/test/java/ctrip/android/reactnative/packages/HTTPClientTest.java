/*
 * Calls CRNHTTPClient methods from JS through the host against a LocalServer. It then reads the
 * promise answer the module sends back and the requests the server recorded. fetch wraps each call
 * as [url, params] and reduces the answer to the settle method's last name plus its arguments.
 * tearDown shuts the server down and clears the SOTP property that tests set.
 */
package ctrip.android.reactnative.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.JSRuntime;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ctrip.example.CRNHost;
import ctrip.example.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {
    private CRNHost host;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
        server = host.server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("crn.sotp.httpToTcp");
    }

    /** Fetches and waits for the promise's answer: [resolve|reject, args...]. */
    private List<Object> fetch(String path, String params) throws Exception {
        // The JS arguments form a JSON array: the full URL, then the params object text.
        host.call("CRNHTTPClient", "fetch", "[\"" + server.url() + path + "\"," + params + "]");
        // Waits up to 5 s for an answer whose method reads like CRNHTTPClient.fetch.resolve; the
        // text after the last dot gives resolve or reject.
        JSRuntime.JSCall answer = host.answerTo("CRNHTTPClient", "fetch", 5000);
        return Arrays.asList(answer.method.substring(answer.method.lastIndexOf('.') + 1), answer.args);
    }

    @Test
    public void getAndPostReachTheServerAndResolveItsJson() throws Exception {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=httpFetch", null);
        server.answer("/hotels", 200, "{\"hotels\":[\"A\"]}");
        server.answer("/order", 200, "{\"orderId\":42}");

        assertEquals(Arrays.asList("resolve", List.of(Map.of("hotels", List.of("A")))),
                fetch("/hotels", "{\"method\":\"get\",\"body\":{\"city\":\"SH\"}}"));
        RecordedRequest get = server.received().get(0);
        assertEquals("GET", get.getMethod());
        assertTrue(get.getPath(), get.getPath().contains("city=SH") && get.getPath().contains("head="));

        // Numbers come back as doubles, so 42 reads 42.0.
        assertEquals(Arrays.asList("resolve", List.of(Map.of("orderId", 42.0))),
                fetch("/order", "{\"method\":\"POST\",\"body\":{\"room\":2},\"headers\":{\"X-Token\":\"t1\"},\"extension\":[{\"name\":\"k\",\"value\":\"v\"}]}"));
        RecordedRequest post = server.received().get(1);
        assertEquals("t1", post.getHeader("X-Token"));
        JSONObject body = JSON.parseObject(post.getBody().readUtf8());
        assertEquals(2, body.getIntValue("room"));
        // The POST body is expected to gain a head map, with extension carried inside it as JSON
        // text.
        assertEquals("[{\"name\":\"k\",\"value\":\"v\"}]", ((Map<?, ?>) body.get("head")).get("extension"));

        // a body that is no JSON object is dropped: only the head is sent
        fetch("/order", "{\"method\":\"POST\",\"body\":5}");
        // The posted JSON is then expected to have one key, head.
        assertEquals(1, JSON.parseObject(server.received().get(2).getBody().readUtf8()).size());
    }

    @Test
    public void failedCallsAndAnswersThatAreNoJsonReject() throws Exception {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=httpReject", null);
        server.answer("/down", 500, "{}");
        server.answer("/page", 200, "<html>not json</html>");
        // A 500 status is expected to reject with ["-1","load error!"], and a 200 page that is not
        // JSON with "json error!".
        assertEquals(Arrays.asList("reject", List.of("-1", "load error!")), fetch("/down", "{\"method\":\"GET\",\"body\":{}}"));
        assertEquals(Arrays.asList("reject", List.of("-1", "json error!")), fetch("/page", "{\"method\":\"GET\"}"));
    }

    @Test
    public void cancelFetchCancelsThePendingCallBySequenceId() throws Exception {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=httpCancel", null);
        // Registers a path expected to leave the request pending.
        server.answer("/slow", 0, null);
        host.call("CRNHTTPClient", "fetch", "[\"" + server.url() + "/slow\",{\"method\":\"GET\",\"body\":{},\"sequenceId\":\"s1\"}]");
        // No answer within 300 ms shows the call is still pending.
        assertEquals(null, host.answerTo("CRNHTTPClient", "fetch", 300));
        // cancelFetch names the pending call by its sequenceId s1; that fetch is then expected to
        // reject with load error!.
        host.call("CRNHTTPClient", "cancelFetch", "[\"" + server.url() + "/slow\",{\"sequenceId\":\"s1\"}]");
        JSRuntime.JSCall answer = host.answerTo("CRNHTTPClient", "fetch", 5000);
        assertEquals("CRNHTTPClient.fetch.reject", answer.method);
        assertEquals("load error!", answer.args.get(1));
    }

    @Test
    public void sotpPathGoesThroughTheGatewayWhenAskedOrListed() throws Exception {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=httpSotp", null);
        server.answer("/appHttp", 200, "{\"via\":\"sotp\"}");
        server.answer("/order", 200, "{\"via\":\"http\"}");
        // With useSOTP true, the call is expected to go to /appHttp with the original URL in its
        // body, and the /appHttp answer resolves it.
        assertEquals(Arrays.asList("resolve", List.of(Map.of("via", "sotp"))),
                fetch("/order", "{\"method\":\"POST\",\"body\":{\"room\":3},\"useSOTP\":true}"));
        Map<?, ?> call = JSON.parseObject(server.received().get(0).getBody().readUtf8());
        assertEquals(server.url() + "/order", call.get("url"));

        // Listing the URL in crn.sotp.httpToTcp is expected to route it through the gateway
        // without the flag.
        System.setProperty("crn.sotp.httpToTcp", server.url() + "/order");
        assertEquals(Arrays.asList("resolve", List.of(Map.of("via", "sotp"))), fetch("/order", "{\"method\":\"POST\",\"body\":{}}"));
        // a body over 16 KiB stays on HTTP
        char[] big = new char[16 * 1024 + 1];
        Arrays.fill(big, 'x');
        assertEquals(Arrays.asList("resolve", List.of(Map.of("via", "http"))),
                fetch("/order", "{\"method\":\"POST\",\"body\":\"" + new String(big) + "\",\"useSOTP\":true}"));
    }
}
