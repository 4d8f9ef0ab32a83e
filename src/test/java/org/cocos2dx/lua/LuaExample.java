/*
 * Plays the Lua scripts' part under Robolectric: logs in, records for three seconds on channel 2,
 * plays the url that came back, logs out, and prints every string that reached Lua. Not run by
 * `mvn test`; run it with `mvn -q test -Dtest=LuaExample`.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaExample {

	@Test
	public void run() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		AppActivity.loginYvSDK("1", "player", "10001");

		YvVoiceSDK.startAudioRecord(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		YvVoiceSDK.stopAudioRecord();
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag(LuaJavaBridge.LUA_FUNCTION);
		YvVoiceSDK.playAudioRecord(lua.get(lua.size() - 1).msg.split("\\|")[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		YvVoiceSDK.logoutYvSDK();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LuaJavaBridge.LUA_FUNCTION)) {
			System.out.println("Lua got: " + item.msg);
		}
	}
}
