// Stand-in for the host SOTP protocol's header extension: one key and value of the SOTP cookie.
package ctrip.business.model.header;

public class Extention {
    public String Key;
    public String Value;
}
