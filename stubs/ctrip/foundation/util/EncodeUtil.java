// Stand-in for the host app's byte encoding: a reversible encoding (each byte XORed with a rolling
// key), so Decode(Encode(b)) gives b back.
package ctrip.foundation.util;

public class EncodeUtil {
    private static final byte[] KEY = "crn-encode".getBytes();

    public static byte[] Encode(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ i);
        }
        return out;
    }

    public static byte[] Decode(byte[] data) {
        return Encode(data);
    }
}
