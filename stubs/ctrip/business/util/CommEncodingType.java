// Stand-in for the host app's SOTP body encodings.
package ctrip.business.util;

public enum CommEncodingType {
    Json
}
