/*
 * Exposes an asynchronous "SOTP" send to JavaScript through a React Native module. send turns the
 * JS parameter map into a BusinessRequestEntity and fills in defaults for the four transport
 * flags. It then hands the request to sendCRNSOTPWithReqArray, which wraps the caller's callback,
 * creates a sender token and queues a SenderTask on the shared ThreadPool. The promise is settled
 * later from the task's callbacks: it resolves with {servicecode, body} on success and rejects
 * with the response error code and message on failure.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.basebusiness.sotp.SenderCallBack;
import ctrip.android.basebusiness.sotp.SenderTask;
import ctrip.android.basebusiness.sotp.ThreadPool;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.util.CommEncodingType;
import ctrip.crn.proxy.utils.ReactNativeJson;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNSOTPClient extends ReactContextBaseJavaModule {
    public CRNSOTPClient(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "SOTP";
    }


    @ReactMethod
    public void send(ReadableMap params, final Promise promise) {
        // Fields present in params are copied into the entity by convertToPOJO; the flag keys
        // below are then applied explicitly, with their own defaults.
        BusinessRequestEntity businessRequestEntity = ReactNativeJson.convertToPOJO(params, BusinessRequestEntity.class);
        // Defaults when a key is absent: isShortConn false, isUTF8Encoded true, isProtocolBuffer
        // false, isJsonFormat true. So an empty params map sends a long-connection, UTF-8,
        // non-protobuf, JSON-format request.
        if (params.hasKey("isShortConn")) {
            businessRequestEntity.setShortConn(params.getBoolean("isShortConn"));
        } else {
            businessRequestEntity.setShortConn(false);
        }
        if (params.hasKey("isUTF8Encoded")) {
            businessRequestEntity.setUTF8Encoded(params.getBoolean("isUTF8Encoded"));
        } else {
            businessRequestEntity.setUTF8Encoded(true);
        }
        if (params.hasKey("isProtocolBuffer")) {
            businessRequestEntity.setProtocolBuffer(params.getBoolean("isProtocolBuffer"));
        } else {
            businessRequestEntity.setProtocolBuffer(false);
        }
        if (params.hasKey("isJsonFormat")) {
            businessRequestEntity.setJsonFormat(params.getBoolean("isJsonFormat"));
        } else {
            businessRequestEntity.setJsonFormat(true);
        }
        // When the entity reports JSON format encoding, the encoding type is set to Json;
        // otherwise it keeps whatever value it already had.
        if (businessRequestEntity.isJsonFormatEncode()) {
            businessRequestEntity.setCommEncodingType(CommEncodingType.Json);
        }
        sendCRNSOTPWithReqArray(new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                // index selects the response for the request at that position in the task's array.
                // send passes exactly one request, so this lines up with businessRequestEntity.
                CtripBusinessBean bean = senderTask.getResponseEntityArr()[index].getResponseBean();
                String servicecode = bean.getRealServiceCode();
                String body = bean.getJsonBody();
                try {
                    JSONObject res = new JSONObject();
                    res.put("servicecode", servicecode);
                    res.put("body", body);
                    // Resolves with a map of two strings. body is the JSON text as a string, so
                    // JavaScript must parse it itself.
                    promise.resolve(ReactNativeJson.convertJsonToMap(res));
                } catch (JSONException e) {
                    // Only the JSONObject puts or the map conversion can throw here. JavaScript
                    // then sees code "-1" in place of the server result.
                    promise.reject("-1", "JSON parse error!");
                }
                // The wrapper in sendCRNSOTPWithReqArray ignores this return value and returns its
                // own, so this value has no effect.
                return false;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                int errCode = responseEntity.getErrorCode();
                String errMsg = responseEntity.getErrorInfo();
                // The integer code becomes the rejection code string; for example, errCode 500
                // gives code "500" with errInfo as the message.
                promise.reject("" + errCode, errMsg);
                return false;
            }
        }, businessRequestEntity);

    }

    /**
     * Builds one task for all the given requests and returns without waiting. The returned
     * SenderResultModel holds the token used to queue the task, but send ignores it.
     */
    private SenderResultModel sendCRNSOTPWithReqArray(final SenderCallBack senderCallBack,
                                                      BusinessRequestEntity... reqArray){
        SenderResultModel sendResult= Sender.createSenderResult("CRNSOTPClient.sendCRNSOTPWithReqArray");
        SenderCallBack callBack=new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int i) {
                if(senderCallBack!=null){
                    senderCallBack.senderSuccess(senderTask, i);
                }
                // Whatever the caller's callback returns, success always reports true and failure
                // always reports false to the SenderTask.
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int i) {
                if(senderCallBack!=null){
                    senderCallBack.senderFail(senderTask, i);
                }
                return false;
            }

        };
        SenderTask newSenderTask=new SenderTask(false, sendResult.getToken(),callBack,reqArray);
        // The same token identifies both the result model and the queued task, so they stay linked
        // while the request runs on the pool.
        ThreadPool.getInstance().executeSenderTask(sendResult.getToken(), newSenderTask,true);
        return sendResult;
    }



}
