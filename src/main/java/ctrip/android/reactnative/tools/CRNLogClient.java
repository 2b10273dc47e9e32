/*
 * Streams development log records as JSON text over a WebSocket to a debug log server whose
 * address is read from shared preferences. The static log methods check that logging is enabled,
 * then call logWithLevel on the one shared instance. That method builds a record under the
 * instance lock and either sends it on a background thread or caches it and starts a connection.
 * The connection callbacks set the availability and connecting flags, flush the cache once the
 * socket opens, retry a failed attempt up to three times and report each status change as a local
 * broadcast. In the production environment nothing is connected or sent.
 */
package ctrip.android.reactnative.tools;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;
import okio.ByteString;

import org.json.JSONArray;

public class CRNLogClient {
	
    private static final String kWSLogServerDidConnected = "kWSLogServerDidConnected";
    private static final String kWSLogServerDidClosed = "kWSLogServerDidClosed";
    /**
     * Broadcast action for connection status; each broadcast carries a "status" extra (success,
     * close or fail) and a "msg" extra that is empty unless an exception message is attached.
     */
    private static final String WS_SOCKET_STATUS_BROADCAST = "ctrip.android.view.Ctrip_WSSOCKET_STATUS";
    private static final String WS_SOCKET_STATUS_SUCCESS = "success";
    private static final String WS_SOCKET_STATUS_CLOSE = "close";
    private static final String WS_SOCKET_STATUS_FAILED = "fail";
    /**
     * Caps consecutive retries after failed attempts; the counter below is cleared on a successful
     * open and after the cap is reached.
     */
    private final int RECONNECT_MAX_TIMES_WHEN_FAILED = 3;
    private int reConnectTimesWhenFailed = 0;

    /**
     * Serialized records waiting for a connection; logWithLevel appends them under the instance
     * lock and they are drained oldest first when the socket opens.
     */
    private ArrayList<String> cachedMsg = new ArrayList<String>();
    
    private String mUrl = "";
    /**
     * Set to true only inside onOpen, and cleared by a close, a failure or any new reconnect
     * attempt; logWithLevel uses it to choose between sending and caching.
     */
    private boolean isAvaiable = false;
    /**
     * Stops a second connection from starting while one is pending; restart clears it so a new
     * attempt can replace a stalled one.
     */
    private boolean isConnecting = false;
    private static CRNLogClient g_client = null;
    private WebSocket wsClient = null;

    private CRNLogClient(){

    }

    /**
     * Created lazily; the class-level lock ensures concurrent first callers get the same instance.
     */
    public static synchronized CRNLogClient instance(){
        if(g_client == null){
            g_client = new CRNLogClient();
        }
        return g_client;
    }
    
    /**
     * Reports false whenever logging is disabled, whatever the connection state.
     */
    public static boolean isLogServerAvaiable(){
        if (!LogUtil.xlgEnabled())
            return false;
        else
            return instance().isAvaiable;
    }

    public static void log(Object message){
    	if (!LogUtil.xlgEnabled())
    		return;
    	instance().logWithLevel("RNConsole-Info", message,false);
    }

    public static void logError(Object message){
    	if (!LogUtil.xlgEnabled())
    		return;
    	instance().logWithLevel("RNConsole-Error", message,false);
    }

    public static void logWarning(Object message){
    	if (!LogUtil.xlgEnabled())
    		return;
    	instance().logWithLevel("RNConsole-Warning", message,false);
    }
    /**
     * The state string becomes the record's "level" field as given.
     */
    public static void wsUBTLog(String state,Object message){
    	if (!LogUtil.xlgEnabled())
    		return;
    	instance().logWithLevel(state, message,false);
    }
    
    /**
     * Clearing the flag first is required, otherwise reConnectWsClientIfNeed would return early
     * while an earlier attempt is still marked as pending.
     */
    public void restart(){
    	this.isConnecting = false;
    	this.reConnectWsClientIfNeed();
    }
    
    /**
     * The unlocked size check is only a quick exit; inside the lock each entry is removed only
     * after it has been handed to send, so nothing is lost or sent twice while logWithLevel is
     * blocked.
     */
    private void sendCacheLogsIfNeed(){
    	if (cachedMsg == null || cachedMsg.size() == 0)
    		return;
    	synchronized(this){
    		while (cachedMsg.size() > 0){
    			this.send(cachedMsg.get(0));
    			cachedMsg.remove(0);
    		}
    	}
    }

    
    private void notifyLogClientStatus(String status){
    	notifyLogClientStatus(status,"");
    }
    
    /**
     * LocalBroadcastManager delivers only to receivers registered inside this process.
     */
    private void notifyLogClientStatus(String status,String msg){
    	Intent intent = new Intent();
		intent.setAction(WS_SOCKET_STATUS_BROADCAST);
		intent.putExtra("status", status);
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(CtripBaseApplication.getInstance()).sendBroadcast(intent);
    }

    
    /**
     * Reads the server URL from the "ws-debug-server" preference, stores it in mUrl, and adds an
     * origin header derived from it plus a fixed user-agent.
     */
    private Request.Builder getWSBuilder(){
    	Request.Builder build;
        mUrl = (String)SharedPreferenceUtil.get(CtripBaseApplication.getInstance(), "ws-debug-server", "ws://203.0.113.10:5389");// 固定好地址
        build = new Request.Builder().tag(1001).url(mUrl);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user-agent", "Android-Log-Client");
        if (headers != null) {
            if (!headers.containsKey("origin")) {
                build.addHeader("origin", setDefaultOrigin(mUrl));
            }
            for (String key : headers.keySet()) {
                build.addHeader(key, headers.get(key));
            }
        } else {
            build.addHeader("origin", setDefaultOrigin(mUrl));
        }
        
        return build;
    }
    
    /**
     * Marks the client unavailable before anything else so that new records are cached, then
     * starts at most one pending attempt: it closes any old socket and enqueues a fresh WebSocket
     * call.
     */
    private synchronized void reConnectWsClientIfNeed(){
    	if (Env.isProductEnv()) {
			return;
		}
    	isAvaiable = false;
    	if (isConnecting)
    		return;
    	isConnecting = true;
    	resetWsClientIfNeed();
        Request.Builder builder = getWSBuilder();
        // A read timeout of zero disables the read timeout, so an idle log socket is not dropped
        // for lack of incoming data.
        OkHttpClient okhttpclient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(0, TimeUnit.MINUTES).build();
        WebSocketCall call = WebSocketCall.create(okhttpclient, builder.build());
        call.enqueue(new WebSocketListener() {

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
            	// Closes any socket left from an earlier connection before storing the new one.
            	resetWsClientIfNeed();
            	reConnectTimesWhenFailed = 0;
            	wsClient = webSocket;
            	// Under the lock logWithLevel takes, so no new record goes out before the cached ones.
            	synchronized (CRNLogClient.this) {
                    isAvaiable = true;
                    sendCacheLogsIfNeed();
            	}
                isConnecting = false;
                notifyLogClientStatus(WS_SOCKET_STATUS_SUCCESS);// 抛出广播 APP 说连接成功
                // This goes through logWithLevel; isAvaiable is now true, so the record is sent
                // directly and not cached.
                log("已连接至log Server");
            }

            @Override
            public void onClose(int code, String reason) {
            	isAvaiable = false;
                isConnecting = false;
                resetWsClientIfNeed();
                notifyLogClientStatus(WS_SOCKET_STATUS_CLOSE);// 抛出广播 APP 说断开连接
            }

            @Override
            public void onFailure(IOException exception, Response response) {
            	isConnecting = false;
                exception.printStackTrace();
            	resetWsClientIfNeed();
                // Example: the first attempt fails (counter 0 to 1, retry), then 1 to 2 and 2 to
                // 3; the fourth failure resets the counter to 0 and stops, and the next cached
                // record starts a new cycle.
                if(reConnectTimesWhenFailed < RECONNECT_MAX_TIMES_WHEN_FAILED){
                	reConnectTimesWhenFailed++;
                	reConnectWsClientIfNeed();
                }else{
                	reConnectTimesWhenFailed = 0;
                }
                notifyLogClientStatus(WS_SOCKET_STATUS_FAILED,exception.getMessage());// 抛出广播 APP 说连接失败
            }

            @Override
            public void onMessage(ResponseBody responseBody) {
                String payload = null;
                try {
                    // Binary frames are Base64 encoded so that the payload can be written to the
                    // text log.
                    if (responseBody.contentType() == WebSocket.BINARY) {
                        payload = Base64.encodeToString(responseBody.source().readByteArray(), Base64.NO_WRAP);
                    } else {
                        payload = responseBody.source().readUtf8();
                    }
                } catch (IOException readException) {
                	notifyLogClientStatus(WS_SOCKET_STATUS_FAILED,readException.getMessage());// 抛出广播 APP
                    return;
                }
    

                try {
                    responseBody.source().close();
                } catch (IOException closeException) {
                    ;
                }

                // Received messages are only written to the local log; they do not change the
                // client's state.
                LogUtil.f("CRNLogClient received Message:", payload);
            }

            @Override
            public void onPong(Buffer payload) {

            }
        });
        // shutdown lets the call already submitted run but accepts no further tasks, so each
        // attempt's client does not keep idle threads.
        okhttpclient.dispatcher().executorService().shutdown();
    }
    
    /**
     * Errors from close are printed and ignored, so the field is cleared in every case.
     */
    private void resetWsClientIfNeed(){
    	if (wsClient != null){
    		try{
    			wsClient.close(0, "auto_close");
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		wsClient = null;
    	}
    }
    
    /**
     * The socket is read when the task runs, not when it is queued; any throwable, including one
     * from a null socket, becomes a "fail" broadcast.
     */
    private void send(final String message) {
    	ThreadUtils.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					wsClient.sendMessage(RequestBody.create(WebSocket.TEXT, message));
				} catch (Throwable sendError) {
					notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);// 抛出广播 APP说发送消息失败
				}
			}
		});
        
    }

    private void sendBinary(final String base64String) {
    	ThreadUtils.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The field is read once, so the null check and the send use the same socket even
				// if a callback replaces it meanwhile.
				WebSocket socketClient = wsClient;
				
		        if (socketClient == null) {
		            throw new RuntimeException("Cannot send a binary message. wsclient is null ");
		        } else {
		            try {
		            	socketClient.sendMessage(RequestBody.create(WebSocket.TEXT, ByteString.decodeBase64(base64String)));
		            } catch (Throwable sendError) {
		            	notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);// 抛出广播 APP说发送消息失败
		            }
		        }
			}
		});
        
    }

    private static String logTime() {
        Date now = new Date();
        // A new formatter is created for each call because SimpleDateFormat is not thread-safe and
        // this method runs on many caller threads.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        return format.format(now);
    }
    
    private static String deviceName(){
        return Build.BRAND + "_" + DeviceInfoUtil.getDeviceModel();
    }

    private static String buildID(){
        return ctrip.android.basebusiness.env.Package.getPackageBuildID();
    }

    private static String deviceID(){
        return DeviceInfoUtil.getAndroidID();
    }

    /**
     * Builds one JSON record (time, build, device, message, level) and sends it, or caches it and
     * triggers a reconnect; the lock keeps records in order and consistent with the cache flush in
     * onOpen.
     */
    private void logWithLevel(String level,Object message,boolean persistence){
    	if (Env.isProductEnv()) {
			return;
		}
    	//为了保证同步，JSON的构造都包在这个方法内部
    	synchronized (this) {
    		JSONObject record = new JSONObject();
    		// org.json values are turned into their JSON text so the record stores them as a plain
    		// string.
    		if (message != null && (message instanceof org.json.JSONObject || message instanceof JSONArray))
    			message = message.toString();
    		 try {
    	            record.put("time", logTime());
    	            record.put("buildID", buildID());
    	            record.put("deviceName", deviceName());
    	            record.put("deviceID", deviceID());
    	            record.put("msg", message);
    	            record.put("level", level);
    	            // Adds a marker field only when persistence is requested; every caller shown
    	            // passes false.
    	            if (persistence)
    	            	record.put("persistence", "_**|**_");
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    		 	String msg = record.toString();
    		 	if (isAvaiable){
    		 		send(msg);
    		 	}else{
    		 		//未连接时先缓存，并尝试重连
    		 		cachedMsg.add(msg);
    		 		reConnectWsClientIfNeed();
    		 	}
		}
    }
    
    private static String setDefaultOrigin(String url) {
        String originScheme = "";
        try {
            URI uri = new URI(url);
            if (uri.getScheme().equals("wss")) {
                originScheme = originScheme + "https";
            } else if (uri.getScheme().equals("ws")) {
                originScheme = originScheme + "http";
            }

            return uri.getPort() != -1 ? String.format("%s://%s:%s", new Object[]{originScheme, uri.getHost(), Integer.valueOf(uri.getPort())}):String.format("%s://%s/", new Object[]{originScheme, uri.getHost()});
        } catch (URISyntaxException syntaxException) {
            throw new IllegalArgumentException("Unable to set " + url + " as default origin header.");
        }
    }
}
