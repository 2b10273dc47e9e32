// Stand-in for the host app's HTTP client: real calls through okhttp 2 to the address the caller
// gives. Each call gets a tag by which it can be cancelled.
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.android.basebusiness.env.Env;

public class CtripHTTPClient {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final AtomicLong sNextTag = new AtomicLong();
    private final OkHttpClient mClient = new OkHttpClient();

    public static CtripHTTPClient getNewClient() {
        return new CtripHTTPClient();
    }

    /** The standard request head of the host's service calls. */
    public static JSONObject buildRequestHeadForFastjson(Map<String, String> extension) {
        JSONObject head = new JSONObject();
        head.put("cid", "android");
        head.put("ctok", "");
        head.put("cver", "1.0");
        head.put("lang", "01");
        head.put("sid", "8888");
        head.put("syscode", "32");
        head.put("env", Env.getEnv());
        if (extension != null) {
            head.put("extension", extension);
        }
        return head;
    }

    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallback callback, int timeout) {
        return asyncGetWithTimeout(url, params, callback, timeout, null, false);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> params, CtripHTTPCallback callback, int timeout, Map<String, String> headers, boolean unused) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return fail(url, callback, new IOException("Bad URL: " + url));
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return send(new Request.Builder().url(urlBuilder.build()).get(), callback, timeout, headers);
    }

    public String asyncPostWithTimeout(String url, String body, CtripHTTPCallback callback, int timeout, Map<String, String> headers, boolean unused) {
        if (HttpUrl.parse(url) == null) {
            return fail(url, callback, new IOException("Bad URL: " + url));
        }
        return send(new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body == null ? "" : body)), callback, timeout, headers);
    }

    private String fail(String url, CtripHTTPCallback callback, IOException e) {
        if (callback != null) {
            callback.onFailure(null, e);
        }
        return null;
    }

    private String send(Request.Builder builder, final CtripHTTPCallback callback, int timeout, Map<String, String> headers) {
        String tag = "http_" + sNextTag.incrementAndGet();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        OkHttpClient client = mClient;
        if (timeout > 0) {
            client = mClient.clone();
            client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        Call call = client.newCall(builder.tag(tag).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                callback.onResponse(response);
            }
        });
        return tag;
    }

    public void cancelRequest(String tag) {
        if (tag != null) {
            mClient.cancel(tag);
        }
    }
}
