/*
 * Stand-in for the voice SDK's play-end reply: a result (0 when the file played) and a describe.
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioPlayResp {

	private final int result;
	private final String describe;

	public ImAudioPlayResp(int result, String describe) {
		this.result = result;
		this.describe = describe;
	}

	public int getResult() {
		return result;
	}

	public String getDescribe() {
		return describe;
	}
}
