// Stand-in for the host app's SOTP request: the service bean and how it is sent (JS fills it by
// its property names, e.g. {"requestBean": {"realServiceCode": "...", "jsonBody": "..."}}).
package ctrip.business;

import ctrip.business.util.CommEncodingType;

public class BusinessRequestEntity {
    private CtripBusinessBean requestBean;
    private boolean shortConn;
    private boolean UTF8Encoded;
    private boolean protocolBuffer;
    private boolean jsonFormat;
    private CommEncodingType commEncodingType;
    /** Milliseconds; 0 is the sender's default. */
    private int timeout;

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }

    public void setShortConn(boolean shortConn) {
        this.shortConn = shortConn;
    }

    public void setUTF8Encoded(boolean UTF8Encoded) {
        this.UTF8Encoded = UTF8Encoded;
    }

    public void setProtocolBuffer(boolean protocolBuffer) {
        this.protocolBuffer = protocolBuffer;
    }

    public void setJsonFormat(boolean jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isJsonFormatEncode() {
        return jsonFormat;
    }

    public CommEncodingType getCommEncodingType() {
        return commEncodingType;
    }

    public void setCommEncodingType(CommEncodingType commEncodingType) {
        this.commEncodingType = commEncodingType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
