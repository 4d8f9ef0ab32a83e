/*
 * Stand-in for the voice SDK's recognition reply: the request's ext, the stored file's url and the
 * recognized text.
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp {

	private final String ext;
	private final String url;
	private final String resultInfo;

	public ImAudioRecognizeResp(String ext, String url, String resultInfo) {
		this.ext = ext;
		this.url = url;
		this.resultInfo = resultInfo;
	}

	public String getExt() {
		return ext;
	}

	public String getUrl() {
		return url;
	}

	public String getResultInfo() {
		return resultInfo;
	}
}
