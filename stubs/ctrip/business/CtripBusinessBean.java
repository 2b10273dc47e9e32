// Stand-in for the host app's SOTP service bean: a service code and its JSON body.
package ctrip.business;

public class CtripBusinessBean {
    private String realServiceCode;
    private String jsonBody;

    public String getRealServiceCode() {
        return realServiceCode;
    }

    public void setRealServiceCode(String realServiceCode) {
        this.realServiceCode = realServiceCode;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }
}
