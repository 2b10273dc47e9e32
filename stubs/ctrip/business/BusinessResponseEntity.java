// Stand-in for the host app's SOTP response: the answering service bean, or an error.
package ctrip.business;

public class BusinessResponseEntity {
    private CtripBusinessBean responseBean;
    private int errorCode;
    private String errorInfo;

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }
}
