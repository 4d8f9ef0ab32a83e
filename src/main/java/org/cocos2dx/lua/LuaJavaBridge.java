/*
 * Sends results to the Lua scripts as one string each, on the engine's GL thread.
 */
package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaJavaBridge {

	/** The Lua global function that takes every pushed string. */
	public static final String LUA_FUNCTION = "onPlatformFunc";

	public static void pushPlatformFunc(final String value) {
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_FUNCTION, value);
			}
		});
	}
}
