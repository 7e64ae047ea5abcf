/*
 * Forwards a pay plugin's result to the single listener the host registered, named by the plugin's
 * runtime class and logged first; with no listener set, the result is only logged.
 */
package org.cocos2dx.plugin;

import android.util.Log;

//把支付插件的结果交给宿主（引擎）注册的监听
public class IAPWrapper {
	private final static String TAG = "IAPWrapper";

	public interface OnPayResultListener {
		public void onPayResult(String pluginName, int code, String msg);
	}

	private static OnPayResultListener sListener = null;

	public static void setListener(OnPayResultListener listener) {
		// A later call replaces the earlier listener; null stops delivery.
		sListener = listener;
	}

	public static void onPayResult(InterfaceIAP obj, int code, String msg) {
		final String pluginName = obj.getClass().getName();
		Log.d(TAG, "onPayResult " + pluginName + " code: " + code + " msg: " + msg);
		if (sListener != null) {
			sListener.onPayResult(pluginName, code, msg);
		}
	}
}
