// Stand-in for the host app's SOTP task (the company's binary protocol to its gateway): each
// request is sent, in order, to the service address on this machine that the setting crn.sotp.server
// names (e.g. http://127.0.0.1:8080): its JSON body is posted to <server>/<service code>, with the
// SOTP cookie's extensions in a Cookie header (key=value; ..., values URL-encoded), and a 2xx
// answer's text is the response bean's body. Any other answer fails with the HTTP status as error
// code, a failed or cancelled connection with -1.
package ctrip.android.basebusiness.sotp;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.CookieManager;
import ctrip.business.model.header.Extention;

public class SenderTask implements Runnable {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String mToken;
    private final SenderCallBack mCallBack;
    private final BusinessRequestEntity[] mRequests;
    private final BusinessResponseEntity[] mResponses;
    private volatile Call mCall;
    private volatile boolean mCancelled;

    public SenderTask(boolean unused, String token, SenderCallBack callBack, BusinessRequestEntity... requests) {
        mToken = token;
        mCallBack = callBack;
        mRequests = requests;
        mResponses = new BusinessResponseEntity[requests.length];
    }

    public String getToken() {
        return mToken;
    }

    public BusinessResponseEntity[] getResponseEntityArr() {
        return mResponses;
    }

    @Override
    public void run() {
        for (int i = 0; i < mRequests.length; i++) {
            mResponses[i] = send(mRequests[i]);
            boolean success = mResponses[i].getResponseBean() != null;
            if (mCallBack != null) {
                if (success) {
                    mCallBack.senderSuccess(this, i);
                } else {
                    mCallBack.senderFail(this, i);
                }
            }
        }
    }

    private BusinessResponseEntity send(BusinessRequestEntity request) {
        BusinessResponseEntity response = new BusinessResponseEntity();
        String server = System.getProperty("crn.sotp.server");
        CtripBusinessBean bean = request.getRequestBean();
        if (server == null || server.isEmpty()) {
            response.setError(-1, "no SOTP server set (crn.sotp.server)");
            return response;
        }
        if (bean == null || bean.getRealServiceCode() == null) {
            response.setError(-1, "no service code");
            return response;
        }
        OkHttpClient client = sClient;
        if (request.getTimeout() > 0) {
            client = sClient.clone();
            client.setConnectTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
            client.setReadTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
        }
        String body = bean.getJsonBody() == null ? "" : bean.getJsonBody();
        try {
            Request.Builder builder = new Request.Builder().url(server.replaceAll("/+$", "") + "/" + bean.getRealServiceCode())
                    .post(RequestBody.create(JSON_TYPE, body));
            StringBuilder cookie = new StringBuilder();
            for (Extention extention : CookieManager.getInstance().getCookieToExtentions()) {
                cookie.append(cookie.length() > 0 ? "; " : "").append(extention.Key).append('=').append(URLEncoder.encode(String.valueOf(extention.Value), "UTF-8"));
            }
            if (cookie.length() > 0) {
                builder.header("Cookie", cookie.toString());
            }
            mCall = client.newCall(builder.build());
            if (mCancelled) {
                mCall.cancel();
            }
            Response answer = mCall.execute();
            String text = answer.body().string();
            if (!answer.isSuccessful()) {
                response.setError(answer.code(), text);
                return response;
            }
            CtripBusinessBean responseBean = new CtripBusinessBean();
            responseBean.setRealServiceCode(bean.getRealServiceCode());
            responseBean.setJsonBody(text);
            response.setResponseBean(responseBean);
        } catch (IOException | IllegalArgumentException e) {
            response.setError(-1, String.valueOf(e.getMessage()));
        }
        return response;
    }

    public void cancel() {
        mCancelled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }
}
