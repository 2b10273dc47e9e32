package ctrip.example;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A small HTTP server on this machine standing for the services a page calls: each path (for SOTP,
 * each service code) is answered as the run set it, what arrives is kept. It is the SOTP service
 * address (setting crn.sotp.server) while it runs.
 */
public class LocalServer {
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, MockResponse> mAnswers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> mReceived = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                mReceived.add(request);
                MockResponse answer = mAnswers.get(request.getPath().split("\\?")[0]);
                return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("no answer for " + request.getPath());
            }
        });
        mServer.start();
        System.setProperty("crn.sotp.server", url());
    }

    public String url() {
        return "http://" + mServer.getHostName() + ":" + mServer.getPort();
    }

    /** Answers a path with a status and body; status 0 never answers. */
    public void answer(String path, int status, String body) {
        mAnswers.put(path, status == 0 ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                : new MockResponse().setResponseCode(status).setBody(body == null ? "" : body));
    }

    /** The requests that arrived, in order. */
    public List<RecordedRequest> received() {
        return new ArrayList<>(mReceived);
    }

    public void shutdown() throws IOException {
        System.clearProperty("crn.sotp.server");
        mServer.shutdown();
    }
}
