/*
 * Sends one or more business requests as one SenderTask on the shared ThreadPool and returns the
 * SenderResultModel whose token identifies that task. sendCRNSOTPWithReqArray wraps the caller's
 * callback so that a null callback is allowed and the return values are fixed. sampleCode builds
 * two JSON-format requests, each with its own body and service code, and shows how a callback
 * reads the response or error for each request index.
 */
package ctrip.android.reactnative.packages;

import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.basebusiness.sotp.SenderCallBack;
import ctrip.android.basebusiness.sotp.SenderTask;
import ctrip.android.basebusiness.sotp.ThreadPool;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SOTPClient extends Sender {
    /**
     * 接口请求
     *
     * @param senderCallBack
     * @param reqEntitys 多任务
     * @return
     */
    public static SenderResultModel sendCRNSOTPWithReqArray(final SenderCallBack senderCallBack, BusinessRequestEntity... reqEntitys) {
        // The token of this result model is used both to build the task and to submit it, which
        // ties the returned model to the task.
        SenderResultModel senderResultModel = createSenderResult("CRNSOTPClient.sendCRNSOTPWithReqArray");
        // The wrapper returns true on success and false on failure whatever the caller's callback
        // returns, so the caller's return values are ignored.
        SenderCallBack sCallback = new SenderCallBack() {

            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                if (senderCallBack != null) {
                    senderCallBack.senderSuccess(senderTask, index);
                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                if (senderCallBack != null) {
                    senderCallBack.senderFail(senderTask, index);
                }
                return false;
            }
        };
        // Every request entity passed in goes into this single task.
        SenderTask senderTask = new SenderTask(false, senderResultModel.getToken(), sCallback, reqEntitys);
        // Responses reach the caller only through the callbacks; the returned model carries the
        // token.
        ThreadPool.getInstance().executeSenderTask(senderResultModel.getToken(), senderTask, true);
        return senderResultModel;
    }


    /**
     * Builds two requests from JSON bodies, each tagged with a service code through
     * setRealServiceCode, and sends them together.
     */
    public static void sampleCode() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("uUID", "uuid");
            jsonBody.put("flag", 4);

            JSONObject jsonBody2 = new JSONObject();
            jsonBody2.put("dataVersion", 3360);
            jsonBody2.put("originalDataVersion", 3177);
            jsonBody2.put("buildID", "20150819182526");

            BusinessRequestEntity entity1 = BusinessRequestEntity.getInstance();
            CtripBusinessBean requestBean = new CtripBusinessBean();
            requestBean.setJsonBody(jsonBody.toString());
            requestBean.setRealServiceCode("95002001");
            // setJsonFormat(true) goes with the JSON string set as the bean body.
            entity1.setJsonFormat(true);
            entity1.setRequestBean(requestBean);

            BusinessRequestEntity entity2 = BusinessRequestEntity.getInstance();
            CtripBusinessBean requestBean2 = new CtripBusinessBean();
            requestBean2.setJsonBody(jsonBody2.toString());
            requestBean2.setRealServiceCode("95100304");
            entity2.setJsonFormat(true);
            entity2.setRequestBean(requestBean2);

            sendCRNSOTPWithReqArray(new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask sendTask, int bussinessEntityIndex) {

                    // The index picks this request's entry from the task's response array, which
                    // gives the service code and raw JSON body.
                    BusinessResponseEntity responseEntity = sendTask.getResponseEntityArr()[bussinessEntityIndex];
                    CtripBusinessBean responseBean = responseEntity.getResponseBean();
                    String serviceCode = responseBean.getRealServiceCode();
                    String jsonBody = responseBean.getJsonBody();

                    // 自定义两个字段 服务code 和 服务响应的json数据（原始响应套上一个壳子）
                    JSONObject json = new JSONObject();
                    try {
                        json.put("servicecode", serviceCode);
                        json.put("body", jsonBody);
                    } catch (JSONException e) {

                    }

                    return false;
                }

                @Override
                public boolean senderFail(SenderTask senderTask, int bussinessEntityIndex) {
                    // On failure, the same index gives the error code and error info for that
                    // request.
                    BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[bussinessEntityIndex];
                    int errorCode = responseEntity.getErrorCode();
                    String errorInfo = responseEntity.getErrorInfo();
                    return false;
                }


            }, entity1, entity2);
        } catch (JSONException e) {
            // JSONException can only come from building the request bodies here; it is printed and
            // nothing is sent.
            e.printStackTrace();
        }
    }

}
