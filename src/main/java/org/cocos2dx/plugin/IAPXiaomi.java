/*
 * Payment plugin that forwards purchase and login requests to MiCommplatform on the main thread
 * and reports the outcome back. payForProduct answers through IAPWrapper.onPayResult with 0 for
 * success, 1 for failure and 2 for cancel. getCertification answers through UserWrapper on
 * UserXiaomi.mAdapter with action code 2 and a JSON state field, so it reports to whichever
 * UserXiaomi was constructed last.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Hashtable;

public class IAPXiaomi implements InterfaceIAP {

	protected static String TAG = "IAPXiaomi";
	
	private Context mContext = null;
	/**
	 * Static so the pay callback reports for the most recently constructed instance.
	 */
	private static InterfaceIAP mAdapter = null;
	private static boolean isDebug = true;
	
	protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }
	
	protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
	
	/**
	 * The context must be an Activity, because both SDK calls cast it.
	 */
	public IAPXiaomi(Context context) {
		Log.e(TAG, "IAPXiaomi init");
		mContext = context;
		mAdapter = this;
	}
	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		// Reads requestId, productCode, Count and cpprivate; Count must be decimal integer text,
		// because Integer.parseInt inside the runnable throws on anything else, including null.
		final String requestId = cpInfo.get("requestId");
		final String productCode = cpInfo.get("productCode");
		final String Count = cpInfo.get("Count");
		final String cpprivate = cpInfo.get("cpprivate");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setCpOrderId(requestId);
				miBuyInfo.setProductCode(productCode);
				miBuyInfo.setCount(Integer.parseInt(Count));
				miBuyInfo.setCpUserInfo(cpprivate);
		        
				MiCommplatform.getInstance().miUniPay((Activity)mContext, miBuyInfo, new OnPayProcessListener() {
					
					@Override
					public void finishPayProcess(int code) {
						switch (code) {
		                case 0:// 支付成功
		                	IAPWrapper.onPayResult(mAdapter, 0, "购买成功");
		                    break;
		                case -18003: // 支付失败
		        			IAPWrapper.onPayResult(mAdapter, 1, "购买失败");
		                    break;
		                case -18004: // 取消支付
		                	IAPWrapper.onPayResult(mAdapter, 2, "取消购买");
		                    break;
		                // Result -18006 is reported as 0, like a success, with its own message.
		                case -18006: // 正在处理
		                	IAPWrapper.onPayResult(mAdapter, 0, "购买成功，操作正在执行");
		                    break;
		                // Any other code is reported as failure 1.
		                default:
		                	IAPWrapper.onPayResult(mAdapter, 1, "购买失败");
		                    break;
		                }
					}
				});
			}
		});
	}
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

	}
	
	public void getCertificationView() {
	}
	
	public void getCertification() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				MiCommplatform.getInstance().miLogin((Activity)mContext, new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, final MiAccountInfo accountInfo) {
						switch (code) {
	                    case 0:
	                    	// Success sends uid, session and state "1" as hand-built JSON;
	                    	// failure, cancel and unknown codes send state "0".
	                    	String uid = accountInfo.getUid();  // 获取用户登录后的 UID
	                        String sessionId = accountInfo.getSessionId(); // 获取用户登录的 Session
	                        UserWrapper.onActionResult(UserXiaomi.mAdapter, 2, "{\"uid\":\"" + uid + "\", \"session\":\"" + sessionId + "\",\"state\":\"" + "1" + "\"}");
	                        break;
	                    case -102:  // 登录失败
	                    	UserWrapper.onActionResult(UserXiaomi.mAdapter, 2, "{\"state\":\"" + "0" + "\"}");
	                        break;
	                    case -12:  // 取消登录
	                    	UserWrapper.onActionResult(UserXiaomi.mAdapter, 2, "{\"state\":\"" + "0" + "\"}");
	                        break;
	                       // Result -18006 sends no callback, so nothing is reported for that
	                       // attempt.
	                       case -18006:
		           			    break;  // 登录处理中
	                        default:
	                        	UserWrapper.onActionResult(UserXiaomi.mAdapter, 2, "{\"state\":\"" + "0" + "\"}");
	                        break;
	                    }
						}
				});
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

}
