/* Stand-in for the Xiaomi game-center SDK's payment callback (not rebuilt). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	public void finishPayProcess(int code);
}
