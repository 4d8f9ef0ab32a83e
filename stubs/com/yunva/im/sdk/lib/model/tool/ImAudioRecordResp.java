/*
 * Stand-in for the voice SDK's record-stop reply: the recording's ext, file path and duration in ms.
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecordResp {

	private final String ext;
	private final String strfilepath;
	private final int time;

	public ImAudioRecordResp(String ext, String strfilepath, int time) {
		this.ext = ext;
		this.strfilepath = strfilepath;
		this.time = time;
	}

	public String getExt() {
		return ext;
	}

	public String getStrfilepath() {
		return strfilepath;
	}

	public int getTime() {
		return time;
	}
}
