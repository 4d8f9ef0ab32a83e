/*
 * Stand-in for the voice SDK's login reply.
 */
package com.yunva.im.sdk.lib.model.login;

public class ImThirdLoginResp {

	private final String describe;
	private final String openId;
	private final String thirdUserId;
	private final String thirdUserName;

	public ImThirdLoginResp(String describe, String openId, String thirdUserId, String thirdUserName) {
		this.describe = describe;
		this.openId = openId;
		this.thirdUserId = thirdUserId;
		this.thirdUserName = thirdUserName;
	}

	public String getDescribe() {
		return describe;
	}

	public String getOpenId() {
		return openId;
	}

	public String getThirdUserId() {
		return thirdUserId;
	}

	public String getThirdUserName() {
		return thirdUserName;
	}
}
