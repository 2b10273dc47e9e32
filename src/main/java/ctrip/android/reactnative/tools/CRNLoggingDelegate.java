/*
 * Implements the com.facebook.common.logging delegate so that framework log calls reach both the
 * local log and the remote log client. Each level writes locally through LogUtil, or through
 * android Log for errors. It then joins its tag, the caller's tag, the message and any stack trace
 * into one string and forwards it to CRNLogClient. Errors logged under the CRN_FATAL_ERROR tag
 * also raise an error on the current React Native fragment.
 */
package ctrip.android.reactnative.tools;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.base.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;

public class CRNLoggingDelegate implements LoggingDelegate {
	private String TAG_INFO = "RNConsole-Info";
	private String TAG_WARNING = "RNConsole-Warning";
	private String TAG_ERROR = "RNConsole-Error";

	/**
	 * Requested levels are ignored and the minimum stays VERBOSE, so isLoggable alone decides,
	 * based on whether logging is enabled.
	 */
	@Override
	public void setMinimumLoggingLevel(int level) {
	}

	@Override
	public int getMinimumLoggingLevel() {
		return Log.VERBOSE;
	}

	@Override
	public boolean isLoggable(int level) {
		return LogUtil.xlgEnabled();
	}

	@Override
	public void v(String tag, String msg) {
		LogUtil.v(TAG_INFO,msg);
		printInfoWithThrowable(null,TAG_INFO,tag,msg);
	}

	@Override
	public void v(String tag, String msg, Throwable tr) {
		LogUtil.v(TAG_INFO,tr);
		printInfoWithThrowable(tr,TAG_INFO,tag,msg);
	}

	@Override
	public void d(String tag, String msg) {
		LogUtil.d(TAG_INFO,msg);
		printInfoWithThrowable(null,TAG_INFO,tag,msg);
	}

	@Override
	public void d(String tag, String msg, Throwable tr) {
		LogUtil.d(TAG_INFO,tr);
		printInfoWithThrowable(tr,TAG_INFO,tag,msg);
	}

	@Override
	public void i(String tag, String msg) {
		LogUtil.d(TAG_INFO, msg);
		printInfoWithThrowable(null, TAG_INFO, tag, msg);
	}

	@Override
	public void i(String tag, String msg, Throwable tr) {
		LogUtil.d(TAG_INFO, tr);
		printInfoWithThrowable(tr, TAG_INFO, tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		LogUtil.d(TAG_WARNING, msg);
		printWarnWithThrowable(null, TAG_WARNING, tag, msg);
	}

	@Override
	public void w(String tag, String msg, Throwable tr) {
		LogUtil.d(TAG_WARNING, tr);
		printWarnWithThrowable(tr, TAG_WARNING, tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		// Unlike the other levels, errors go to android Log under the caller's tag, so they appear
		// even when LogUtil output is off.
		Log.e(tag, TAG_ERROR + ": " + msg);
		checkCRNException(tag, getPrintInfo(msg));
		printErrorWithThrowable(null, TAG_ERROR, tag, msg);
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		Log.e(tag, TAG_ERROR, tr);
		checkCRNException(tag, getPrintInfo(tr, msg));
		printErrorWithThrowable(tr, TAG_ERROR, tag, msg);
	}

	/**
	 * wtf messages carry the warning tag text but are forwarded to the remote client at info
	 * level.
	 */
	@Override
	public void wtf(String tag, String msg) {
		LogUtil.d(TAG_WARNING, msg);
		printInfoWithThrowable(null,TAG_WARNING,tag,msg);
	}

	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		LogUtil.d(TAG_WARNING, tr);
		printInfoWithThrowable(tr,TAG_WARNING,tag,msg);
	}

	/**
	 * The tag is compared ignoring case, and nothing happens when the current activity has no
	 * fragment of that type.
	 */
	private void checkCRNException(String tag, String msg) {
		if ("CRN_FATAL_ERROR".equalsIgnoreCase(tag)) {
			CRNBaseFragment currentCrnFragment = CRNBaseFragment.getCRNBaseFragment(CtripBaseApplication.getInstance().getCurrentActivity());
			if (currentCrnFragment != null) {
				currentCrnFragment.invokeError(msg, "error-log-fatal");
			}
		}
	}

	@Override
	public void log(int priority, String tag, String msg) {
		LogUtil.d(TAG_INFO,msg);
		printInfoWithThrowable(null,TAG_INFO,tag,msg);
	}
	
	/**
	 * Example: with no throwable and parts ("RNConsole-Info", "MyTag", "hi") the result is " ,
	 * RNConsole-Info , MyTag , hi"; with a throwable, " , " and its stack trace are appended.
	 */
	private String getPrintInfo(Throwable tr,String... msg){
		if (tr == null)
			return getPrintInfo(msg);
		return getPrintInfo(getPrintInfo(msg),Log.getStackTraceString(tr));
	}
	private String getPrintInfo(String... msg){
		String result = "";
		if (msg == null)
			return result;
		for (String str : msg){
			result += " , " + str;
		}
		return result;
	}
    
    /**
     * The instance() call creates the shared client even when logging is disabled and log returns
     * without doing anything.
     */
    private void printInfoWithThrowable(Throwable tr,String... msg){
    	CRNLogClient.instance();
    	CRNLogClient.log(getPrintInfo(tr,msg));
    }
    
    private void printErrorWithThrowable(Throwable tr,String... msg){
    	CRNLogClient.instance();
    	CRNLogClient.logError(getPrintInfo(tr,msg));
    }
    
    private void printWarnWithThrowable(Throwable tr,String... msg){
    	CRNLogClient.instance();
    	CRNLogClient.logWarning(getPrintInfo(tr,msg));
    }

}
