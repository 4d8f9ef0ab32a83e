/*
 * What a recognition request carries in its ext: the requester's tag and the recording's path.
 * Gson writes and reads it by its field names.
 */
package org.cocos2dx.lua;

public class RecognizeBean {

	private String tag;
	private String ext;

	public RecognizeBean(String tag, String ext) {
		this.tag = tag;
		this.ext = ext;
	}

	public String getTag() {
		return tag;
	}

	public String getExt() {
		return ext;
	}
}
