/*
 * Hands a user plugin's result code and message to the host's single listener, tagged with the
 * plugin's runtime class name; with no listener, the result is only logged.
 */
package org.cocos2dx.plugin;

import android.util.Log;

//把用户插件的结果交给宿主（引擎）注册的监听
public class UserWrapper {
	private final static String TAG = "UserWrapper";

	public interface OnActionResultListener {
		public void onActionResult(String pluginName, int code, String msg);
	}

	private static OnActionResultListener sListener = null;

	public static void setListener(OnActionResultListener listener) {
		// A later call replaces the earlier listener; null stops delivery.
		sListener = listener;
	}

	public static void onActionResult(InterfaceUser obj, int code, String msg) {
		final String pluginName = obj.getClass().getName();
		Log.d(TAG, "onActionResult " + pluginName + " code: " + code + " msg: " + msg);
		if (sListener != null) {
			sListener.onActionResult(pluginName, code, msg);
		}
	}
}
