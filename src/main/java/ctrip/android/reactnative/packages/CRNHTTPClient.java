/*
 * Carries React Native fetch requests over plain HTTP or over the SOTP channel, and settles the
 * JavaScript promise with the parsed JSON response. fetch converts the request options into
 * RNHttpParams and builds a map body with a head object unless the body came as a string. It then
 * either hands off to fetchBySOTP or sends a GET or POST through a shared HTTP client. Both paths
 * record the transport's tag under the caller's sequenceId in mRequestTagMap. cancelFetch uses
 * that entry to cancel the request on both transports.
 */
package ctrip.android.reactnative.packages;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.http.CtripHTTPCallback;
import ctrip.android.http.CtripHTTPClient;
import ctrip.business.sotp.CtripAppHttpSotpManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * fetch网络请求返回
 * 提供fetch请求取消
 */
public class CRNHTTPClient extends ReactContextBaseJavaModule {

    /**
     * Shared by every instance of the module; the first constructor call creates it.
     */
    private static CtripHTTPClient httpClient;

    /**
     * Maps a caller's sequenceId to the transport's request tag so cancelFetch can cancel it.
     * Completion and failure remove the entry, on the network threads, so the map is synchronized.
     */
    private Map<String, String> mRequestTagMap;

    public CRNHTTPClient(ReactApplicationContext reactContext) {
        super(reactContext);

        if (httpClient == null) {
            httpClient = CtripHTTPClient.getNewClient();
        }
        mRequestTagMap = Collections.synchronizedMap(new HashMap<String, String>());
    }

    @Override
    public String getName() {
        return "CRNHTTPClient";
    }

    @ReactMethod
    public void fetch(String url, ReadableMap params, final Promise promise) {
        LogUtil.e("invoke fetch api:" + url);
        try {
            RNHttpParams httpParams = ReactNativeJson.convertToPOJO(params, RNHttpParams.class);
            Map<String, Object> bodyData = null;
            // A body given as a string is sent as is, and bodyData stays null. Otherwise the body
            // is parsed into a map, an empty map is used when parsing fails or yields null, and a
            // head object is added.
            if (!params.hasKey("body") || params.getType("body") != ReadableType.String) {
                try {
                    bodyData = JSON.parseObject(httpParams.body, new TypeReference<HashMap<String, Object>>() {
                    });
                } catch (Exception e) {
                    bodyData = new HashMap<String, Object>();
                    e.printStackTrace();
                    LogUtil.e("error when parse body", e);
                }
                if (bodyData == null) {
                    bodyData = new HashMap<String, Object>();
                }
                JSONObject head = new JSONObject();
                // SOA2 requests, the default, get the standard request head; others get an empty
                // head unless an extension is set.
                if (httpParams.isSOA2) {
                    head = CtripHTTPClient.buildRequestHeadForFastjson(null);
                }
                // add extension
                if (httpParams.extension != null) {
                    head.put("extension", JsonUtils.toJson(httpParams.extension));
                }
                bodyData.put("head", head);
            }
            httpParams.bodyData = bodyData;
            // An absent body becomes empty so the size check below has a string to measure.
            if (httpParams.body == null) {
                httpParams.body = "";
            }

            long bodyLength = 0;
            try {
                // Byte count times 8, compared below with 128 * 1024 = 131072, so bodies of up to
                // 16384 bytes can go over SOTP. The string measured is the original body, not the
                // map with the added head.
                bodyLength = httpParams.body.getBytes().length * 8;
            } catch (Exception e) {
                LogUtil.e("erorr when cacl body size");
            }

            // 超过大小上限的请求不走SOTP
            if ((httpParams.useSOTP || CtripAppHttpSotpManager.needHttpToTcp(url)) && bodyLength <= 128 * 1024) {
                // support sotp
                fetchBySOTP(url, httpParams, promise);
            } else {
                // Requests without a sequenceId are not recorded and cannot be cancelled.
                final String cancelSequenceId = httpParams != null ? httpParams.sequenceId : null;
                CtripHTTPCallback callback = new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException exception) {
                        Exception error = exception;
                        if (error == null) {
                            error = new Exception("CRNHttpClient fetch failed");
                        }
                        promise.reject("-1", "load error!", error);
                        if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                            mRequestTagMap.remove(cancelSequenceId);
                        }
                        LogUtil.e("http on failed" + url, error);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                                mRequestTagMap.remove(cancelSequenceId);
                            }
                            // The whole response body is read and must parse as a JSON object; any
                            // failure, including a non-JSON body, rejects with "json error!".
                            String jsonStr = response.body().string();
                            JSONObject json = JSON.parseObject(jsonStr);
                            Log.e("jsond=y=", json.toJSONString());
                            promise.resolve(ReactNativeJson.convertJsonToMap(json));
                        } catch (Exception e) {
                            promise.reject("-1", "json error!", e);
                            Log.e("xxxx", "error exception");
                            e.printStackTrace();
                        }
                    }
                };

                String tag = null;
                if (StringUtil.equalsIgnoreCase(httpParams.method, "get")) {
                    // For GET, every bodyData entry becomes a string query parameter, with null
                    // values as empty strings; this includes the added head object in its string
                    // form.
                    Map<String, String> realParams = new HashMap<>();
                    if (bodyData != null && !bodyData.isEmpty()) {
                        Set<String> keys = bodyData.keySet();
                        for (String key : keys) {
                            Object value = bodyData.get(key);
                            realParams.put(key, value != null ? value.toString() : "");
                        }
                    }
                    // 支持用户设置超时时间
                    tag = httpClient.asyncGetWithTimeout(url, realParams, callback, httpParams.timeout, httpParams.headers, true);
                } else {
                    // 支持用户设置超时时间
                    tag = httpClient.asyncPostWithTimeout(url, bodyData == null ? httpParams.body : JSON.toJSONString(bodyData), callback, httpParams.timeout, httpParams.headers, true);
                }

                // The tag is stored only after the request has been handed to the client.
                if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                    mRequestTagMap.put(cancelSequenceId, tag);
                }
            }
        } catch (Exception e) {
            promise.reject("-1", "android inner error", e);
            e.printStackTrace();
        }
    }

    public void fetchBySOTP(String url, RNHttpParams httpParams, final Promise promise) {
        LogUtil.d("invoke fetch api by sotp:" + url);
        try {

            // 如果没有，则利用时间戳+_SOTP后缀生成
            String cancelSequenceId = TextUtils.isEmpty(httpParams.sequenceId) ? System.currentTimeMillis() + "_SOTP" : httpParams.sequenceId;
            // Written back so that the SOTP request and its cancellation use the same id.
            httpParams.sequenceId = cancelSequenceId;
            CtripAppHttpSotpManager.NetworkRequestCallbackListener callback = new CtripAppHttpSotpManager.NetworkRequestCallbackListener() {

                @Override
                public void onCallBack(boolean success, String errorMsg, JSONObject result) {
                    if (success) {
                        try {
                            if (result != null) {
                                // The response JSON is read from the result's "body" field, which
                                // holds JSON text.
                                JSONObject json = JSON.parseObject(result.getString("body"));
                                promise.resolve(ReactNativeJson.convertJsonToMap(json));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            promise.reject("json_decode_error", e);
                        }
                    } else {
                        promise.reject("-1", "load error!", new IOException(result.toString()));
                        LogUtil.e("fetch2 failed:" + url, result.toString());
                    }
                    // The entry is removed whatever the outcome, so a later cancelFetch for this
                    // id finds nothing.
                    if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                        mRequestTagMap.remove(cancelSequenceId);
                    }

                }
            };
            JSONObject requestHead = new JSONObject();
            // Caller headers are copied into a JSON object for the SOTP request.
            if (httpParams.headers != null && !httpParams.headers.isEmpty()) {
                for (String key : httpParams.headers.keySet()) {
                    requestHead.put(key, httpParams.headers.get(key));
                }
            }
            //构建实际的body体
            String requestBody = null;
            // bodyData is set only when fetch built a map body. Its entries are copied and the
            // head is rebuilt here, replacing the one fetch added, with the extension converted by
            // JSON.toJSON.
            if (httpParams.bodyData != null) {
                JSONObject bodyData = new JSONObject();
                for (String key : httpParams.bodyData.keySet()) {
                    bodyData.put(key, httpParams.bodyData.get(key));
                }
                JSONObject head = new JSONObject();
                if (httpParams.isSOA2) {
                    head = CtripHTTPClient.buildRequestHeadForFastjson(null);
                }

                // add extension
                if (httpParams.extension != null) {
                    head.put("extension", JSON.toJSON(httpParams.extension));
                }
                bodyData.put("head", head);
                requestBody = bodyData.toString();
            } else {
                requestBody = httpParams.body;
            }
            String tag = CtripAppHttpSotpManager.sendAppHttpRequestForSOA(url, httpParams.method, requestHead, requestBody, cancelSequenceId, httpParams.timeout, "crn", callback);
            // Unlike the HTTP path, every SOTP request is recorded, since a sequenceId always
            // exists here.
            mRequestTagMap.put(cancelSequenceId, tag);
        } catch (Exception e) {
            promise.reject("-1", "android inner error", e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void cancelFetch(String url, ReadableMap params) {
        RNHttpParams httpParams = ReactNativeJson.convertToPOJO(params, RNHttpParams.class);
        String sequenceId = httpParams != null ? httpParams.sequenceId : null;
        // The entry is removed before cancelling, so a second cancel for the same id does nothing.
        if (!StringUtil.emptyOrNull(sequenceId)) {
            String tag = mRequestTagMap.remove(sequenceId);
            // The map does not record which transport issued the tag, so the cancel is sent to
            // both the HTTP client and the SOTP manager.
            if (!StringUtil.emptyOrNull(tag)) {
                //取消HTTP
                httpClient.cancelRequest(tag);
                //取消sotp
                CtripAppHttpSotpManager.cancelRequest(tag);
            }
        }
    }

    /**
     * Request options as converted from the JavaScript map. bodyData is package-private and is
     * assigned by fetch after conversion, replacing whatever the conversion left there.
     */
    public static class RNHttpParams {
        public String body;      //body的字符串形式
        Map<String, Object> bodyData; //body的map形式
        public Map<String, String> headers;
        public boolean isSOA2 = true;
        public String method; //GET,POST
        public String sequenceId;
        public List<Map<String, String>> extension;
        public int timeout;
        /**
         * When true, forces the SOTP path, still subject to the body size limit in fetch.
         */
        public boolean useSOTP = false;
    }
}
