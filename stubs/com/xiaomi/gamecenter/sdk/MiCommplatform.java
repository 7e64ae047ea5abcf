/*
 * Stand-in for the Xiaomi game-center SDK's MiCommplatform (sign-in and billing are not rebuilt).
 * miLogin answers the code and account set with setLoginResult, -102 (failed) when none was set;
 * miUniPay answers -18003 (unpaid) unless a test's own call to setPayResult set another code,
 * and keeps the last order; onUserAgreed counts that the player agreed.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	private static MiCommplatform sInstance = null;

	private int loginCode = -102;
	private MiAccountInfo account = null;
	private int payCode = -18003;
	private MiBuyInfo lastOrder = null;
	private int userAgreedCount = 0;

	public static MiCommplatform getInstance() {
		if (sInstance == null) {
			sInstance = new MiCommplatform();
		}
		return sInstance;
	}

	public void setLoginResult(int code, MiAccountInfo accountInfo) {
		loginCode = code;
		account = accountInfo;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode, account);
	}

	public void setPayResult(int code) {
		payCode = code;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		lastOrder = buyInfo;
		listener.finishPayProcess(payCode);
	}

	public MiBuyInfo getLastOrder() {
		return lastOrder;
	}

	public void onUserAgreed(Activity activity) {
		userAgreedCount++;
	}

	public int getUserAgreedCount() {
		return userAgreedCount;
	}
}
