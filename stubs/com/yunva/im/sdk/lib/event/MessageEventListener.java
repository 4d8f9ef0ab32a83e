/*
 * Stand-in for the voice SDK's event listener: called with an event code and its payload.
 */
package com.yunva.im.sdk.lib.event;

public interface MessageEventListener {

	void handleMessageEvent(int code, RespInfo info);
}
