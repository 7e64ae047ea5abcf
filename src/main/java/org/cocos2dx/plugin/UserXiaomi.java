/*
 * Login plugin over MiCommplatform that also relays AppVersion's permission notices. login() runs
 * on the main thread and reports through UserWrapper.onActionResult: code 0 with uid and session
 * on success, code 1 with a msg on failure or cancel, and nothing while -18006 is pending.
 * greeDeal passes user agreement to the SDK, and setUserClass links this instance to AppVersion so
 * its permission JSON arrives here with action code 2.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserXiaomi implements InterfaceUser {
	
	protected static String TAG = "UserXiaomi";
	
	private Context mContext = null;
	/**
	 * Static and overwritten by each constructor; IAPXiaomi's login callback and the static notice
	 * methods below report through it.
	 */
	public static InterfaceUser mAdapter = null;
	private static boolean isDebug = true;

	/**
	 * Set true on login success and never reset in this class.
	 */
	public static boolean isInitializeSuccess;
	/**
	 * Read by getUserLogin; true after a successful login, cleared by logout or by a new instance.
	 */
	public static boolean isLogin;
	
	/**
	 * Stays 0 until greeDeal has forwarded agreement once; the constructor resets it, so each new
	 * instance forwards again.
	 */
	public static int isCall;
	
	protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }
	
	protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
	
	public UserXiaomi(Context context) {
		Log.e(TAG, "UserXiaomi init");
		mContext = context;
		mAdapter = this;
		isCall = 0;
		isLogin = false;
	}
    //读取开发者配置
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> paramMap) {
		
		LogD("UserHuawei configDeveloperInfo ");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A null map is skipped, and missing keys become empty strings.
				if (paramMap != null) {
					String APP_ID = "";
					if (paramMap.get("AppID") != null) {
						APP_ID = paramMap.get("AppID");
					}
					
					String AppKEY = "";
					if (paramMap.get("AppKEY") != null) {
						AppKEY = paramMap.get("AppKEY");
					}

					// The key is masked, so the log shows only whether it was set; neither value
					// is kept.
					Log.e(TAG, "APP_ID-->[" + APP_ID + "] AppKEY-->[" + (AppKEY.isEmpty() ? "" : "***") + "]");
				}
			}
		});
	}
	//登录
	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miLogin((Activity)mContext, new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						switch (code) {
	                    case 0:
	                    	// Success sets both flags before reporting uid and session with code
	                    	// 0.
	                    	String uid = accountInfo.getUid();  // 获取用户登录后的 UID（即用户唯一标识）
	                        isInitializeSuccess = true;
	                        isLogin = true;
	                        String sessionId = accountInfo.getSessionId(); // 获取用户登录的 Session
	                        UserWrapper.onActionResult(UserXiaomi.mAdapter, 0, "{\"uid\":\"" + uid + "\", \"session\":\"" + sessionId + "\"}");
	                        break;
	                    case -102:  // 登录失败
	                    	UserWrapper.onActionResult(UserXiaomi.mAdapter, 1, "{\"msg\":\"登录失败:" + code + "\"}");
	                        break;
	                    case -12:  // 取消登录
	                    	UserWrapper.onActionResult(UserXiaomi.mAdapter, 1, "{\"msg\":\"取消登录\"}");
	                        break;
	                    // No callback is sent for this code.
	                    case -18006:  // 处理中
	                        break;
	                        default:
	                        	UserWrapper.onActionResult(UserXiaomi.mAdapter, 1, "{\"msg\":\"登录失败:" + code + "\"}");
	                        	break;
	                    }
						}
				});
			}
		});
	}
    //用户同意协议
	public String greeDeal(){
		// Guarded by isCall so onUserAgreed reaches the SDK once per instance; it always returns
		// "0".
		if (isCall == 0){
			MiCommplatform.getInstance().onUserAgreed((Activity)mContext);
			isCall = 1;
			System.out.println("--------greeDeal");
		}
		return "0";
	}


	//用户注销
	@Override
	public void logout() {
		// Clears only the local flag read by getUserLogin; no SDK call is made here.
		isLogin = false;
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}
	
	public String getUserLogin(){
		// Maps isLogin to "1" or "0".
		if(isLogin==true)
		{
			return "1";
		}
		else {
			return "0";
		}
	}

	/**
	 * Builds the same JSON as AppVersion.openPowerDescShowNew and sends it to mAdapter with action
	 * code 2.
	 */
	public static void openPowerDescShow(){
		JSONObject results = new JSONObject();
		try {
			results.put("isPower", 1);
			results.put("openPowerShow", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserWrapper.onActionResult(mAdapter, 2, results.toString());
	}
	/**
	 * Sends the prompt time as curTime, matching AppVersion.setPowerTime.
	 */
	public static void setPowerTime(long curTime){
		JSONObject results = new JSONObject();
		try {
			results.put("isPower", 1);
			results.put("curTime", curTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserWrapper.onActionResult(mAdapter, 2, results.toString());
	}


	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getSessionID() {
		return null;
	}

	public void setUserClass() {
		// Makes this plugin AppVersion's userClass; it must run after AppVersion is constructed,
		// because that constructor resets userClass to null.
		AppVersion.setUserClass(mAdapter);
	}

	@Override
	public boolean isLogined() {
		return false;
	}

}
