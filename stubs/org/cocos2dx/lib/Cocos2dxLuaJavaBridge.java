/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua VM here, so each call is logged
 * with the Lua function's name as its tag and the string as its message.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(luaFunctionName, value);
		return 0;
	}
}
