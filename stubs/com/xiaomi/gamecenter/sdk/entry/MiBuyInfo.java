/* Stand-in for the Xiaomi game-center SDK's order (not rebuilt); the getters let a test read it. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
	private String cpOrderId;
	private String productCode;
	private int count;
	private String cpUserInfo;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getProductCode() {
		return productCode;
	}

	public int getCount() {
		return count;
	}

	public String getCpUserInfo() {
		return cpUserInfo;
	}
}
