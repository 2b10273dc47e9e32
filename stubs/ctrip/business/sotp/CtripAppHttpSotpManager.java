// Stand-in for the host app's HTTP-over-SOTP manager: an HTTP service call travels as one SOTP
// request (through the SOTP stand-in) to the gateway service "appHttp", whose body carries the
// call {url, method, head, body, sequenceId, from}; the gateway's answer is the service's JSON text.
// Which URLs go this way is the setting crn.sotp.httpToTcp: URL prefixes, comma separated.
package ctrip.business.sotp;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.basebusiness.sotp.SenderCallBack;
import ctrip.android.basebusiness.sotp.SenderTask;
import ctrip.android.basebusiness.sotp.ThreadPool;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;

public class CtripAppHttpSotpManager {
    public static final String GATEWAY_SERVICE_CODE = "appHttp";

    public interface NetworkRequestCallbackListener {
        void onCallBack(boolean success, String errorMsg, JSONObject result);
    }

    public static boolean needHttpToTcp(String url) {
        if (url == null) {
            return false;
        }
        for (String prefix : System.getProperty("crn.sotp.httpToTcp", "").split(",")) {
            if (!prefix.trim().isEmpty() && url.startsWith(prefix.trim())) {
                return true;
            }
        }
        return false;
    }

    public static String sendAppHttpRequestForSOA(String url, String method, JSONObject head, String body, String sequenceId,
                                                  int timeout, String from, final NetworkRequestCallbackListener callback) {
        JSONObject call = new JSONObject();
        call.put("url", url);
        call.put("method", method);
        call.put("head", head);
        call.put("body", body);
        call.put("sequenceId", sequenceId);
        call.put("from", from);
        CtripBusinessBean bean = new CtripBusinessBean();
        bean.setRealServiceCode(GATEWAY_SERVICE_CODE);
        bean.setJsonBody(call.toJSONString());
        BusinessRequestEntity request = new BusinessRequestEntity();
        request.setRequestBean(bean);
        request.setJsonFormat(true);
        request.setTimeout(timeout);
        SenderResultModel result = Sender.createSenderResult("CtripAppHttpSotpManager.sendAppHttpRequestForSOA");
        SenderTask task = new SenderTask(false, result.getToken(), new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                JSONObject answer = new JSONObject();
                answer.put("body", senderTask.getResponseEntityArr()[index].getResponseBean().getJsonBody());
                callback.onCallBack(true, null, answer);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                BusinessResponseEntity response = senderTask.getResponseEntityArr()[index];
                JSONObject answer = new JSONObject();
                answer.put("errorCode", response.getErrorCode());
                answer.put("errorInfo", response.getErrorInfo());
                callback.onCallBack(false, response.getErrorInfo(), answer);
                return false;
            }
        }, request);
        ThreadPool.getInstance().executeSenderTask(result.getToken(), task, true);
        return result.getToken();
    }

    public static void cancelRequest(String tag) {
        ThreadPool.getInstance().cancelSenderTask(tag);
    }
}
