// Stand-in for the host app's HTTP callback (okhttp 2 shapes).
package ctrip.android.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface CtripHTTPCallback {
    void onFailure(Request request, IOException exception);

    void onResponse(Response response) throws IOException;
}
