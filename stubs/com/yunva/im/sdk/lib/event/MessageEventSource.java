/*
 * Stand-in for the voice SDK's event source: listeners register by event code, and the SDK sends
 * each event to the listeners of its code.
 */
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MessageEventSource {

	private static final MessageEventSource singleton = new MessageEventSource();
	private final Map<Integer, Set<MessageEventListener>> listeners = new HashMap<Integer, Set<MessageEventListener>>();

	public static MessageEventSource getSingleton() {
		return singleton;
	}

	public void addLinstener(int code, MessageEventListener listener) {
		if (!listeners.containsKey(code)) {
			listeners.put(code, new LinkedHashSet<MessageEventListener>());
		}
		listeners.get(code).add(listener);
	}

	public void removeLinstener(MessageEventListener listener) {
		for (Set<MessageEventListener> set : listeners.values()) {
			set.remove(listener);
		}
	}

	public void sendMessage(int code, RespInfo info) {
		Set<MessageEventListener> set = listeners.get(code);
		if (set == null) return;
		for (MessageEventListener listener : new ArrayList<MessageEventListener>(set)) {
			listener.handleMessageEvent(code, info);
		}
	}
}
