/*
 * Tests YvVoiceSDK as Lua drives it, through AppActivity under Robolectric, and read what Lua
 * would get from ShadowLog entries tagged with LuaJavaBridge.LUA_FUNCTION. SDK replies are raised
 * by hand through MessageEventSource, and time passes only when the main looper is idled, so
 * delayed play ends fire exactly when a test idles past them. Each test gets a fresh activity with
 * the record permission, and tearDown takes it off the shared event source so later tests don't
 * reach it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YvVoiceSDKTest {

	private AppActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		// The event source is a static singleton that outlives the test, so the old activity must
		// be removed from every code's listeners here.
		MessageEventSource.getSingleton().removeLinstener(activity);
	}

	@Test
	public void loginBindsUserAndGetsReply() {
		AppActivity.loginYvSDK("7", "player", "10001");
		// The bound openId is servicesId_uid, so "7" and "10001" give 7_10001; a null latest toast
		// means no error was shown.
		assertTrue(logged(YvVoiceSDK.TAG).contains("Login Success!! 7_10001, nickname:player, account:10001"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void loginOfflineOrWithEmptyFieldDoesNotBind() {
		AppActivity.loginYvSDK("7", "", "10001");
		assertEquals("绑定语音用户为空!", ShadowToast.getTextOfLatestToast());
		offline();
		AppActivity.loginYvSDK("7", "player", "10001");
		assertEquals("网络不可用!", ShadowToast.getTextOfLatestToast());
		assertTrue(logged(YvVoiceSDK.TAG).stream().noneMatch(m -> m.startsWith("Login Success")));
	}

	@Test
	public void failedLoginReplyToasts() {
		AppActivity.loginYvSDK("7", "player", "10001");
		// Code 69635 is the login reply; result 1 is a failure, and the toast carries its
		// describe.
		send(69635, 1, new ImThirdLoginResp("denied", "", "", ""));
		assertEquals("语音登录失败,denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingIsSentWithUrlAndDuration() {
		AppActivity.loginYvSDK("7", "player", "10001");
		String sent = record(1500);
		// A 1500 ms recording on channel 2 reaches Lua as a file url ending in .amr, the fixed
		// text field, its duration and the channel.
		assertTrue(sent, sent.matches("onSendYvVoice\\|file:\\S+\\.amr\\|……\\|1500\\|2"));
	}

	@Test
	public void shortRecordingIsNoVoiceAndNoPermissionToasts() {
		AppActivity.loginYvSDK("7", "player", "10001");
		// An 800 ms recording is sent as novoice in place of url and text, still with its duration
		// and channel.
		assertEquals("onSendYvVoice|novoice|novoice|800|2", record(800));
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		YvVoiceSDK.startAudioRecord(2);
		assertEquals("请开启系统录音权限！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledRecordingReachesNoLua() {
		AppActivity.loginYvSDK("7", "player", "10001");
		YvVoiceSDK.startAudioRecord(2);
		idle(1500);
		YvVoiceSDK.cancelAudioRecord();
		idle(0);
		// A cancelled recording must send nothing to Lua.
		assertEquals(new ArrayList<String>(), lua());
		YvVoiceSDK.startAudioRecord(2);
		idle(800);
		// Stopping in the SDK itself, not through YvVoiceSDK, still delivers a reply to Lua.
		YunvaImSdk.getInstance().stopAudioRecord();
		idle(0);
		assertEquals("[onSendYvVoice|novoice|novoice|800|2]", lua().toString());
	}

	@Test
	public void recognitionRepliesAreMatchedByTag() {
		AppActivity.loginYvSDK("7", "player", "10001");
		// Recognition replies carry a RecognizeBean as JSON in ext; one whose tag is not
		// YvVoiceSDK.TAG must be ignored.
		send(102409, 0, new ImAudioRecognizeResp(new Gson().toJson(new RecognizeBean("Other", "a")), "u1", "hi"));
		assertEquals(new ArrayList<String>(), lua());
		send(102409, 0, new ImAudioRecognizeResp(new Gson().toJson(new RecognizeBean(YvVoiceSDK.TAG, "a")), "u2", "hello"));
		assertTrue(lua().get(0).startsWith("onSendYvVoice|u2|hello|"));
	}

	@Test
	public void playedMessageFinishesAfterItsDuration() {
		AppActivity.loginYvSDK("7", "player", "10001");
		String url = record(1500).split("\\|")[1];
		ShadowLog.clear();
		YvVoiceSDK.playAudioRecord(url);
		// A 1500 ms recording is 75 frames of 20 ms, so its play end is posted 1500 ms later:
		// nothing at 1499 ms, the reply at 1500 ms.
		idle(1499);
		assertEquals(new ArrayList<String>(), lua());
		idle(1);
		assertEquals("[onFinishPlay|0|played 1500 ms]", lua().toString());
		YvVoiceSDK.playAudioRecord(url);
		idle(1500);
		YvVoiceSDK.playAudioRecord(url);
		idle(1500);
		assertEquals(3, lua().stream().filter("onFinishPlay|0|played 1500 ms"::equals).count());
	}

	@Test
	public void repeatTapOnPlayingCachedUrlStops() {
		AppActivity.loginYvSDK("7", "player", "10001");
		String url = record(1500).split("\\|")[1];
		ShadowLog.clear();
		YvVoiceSDK.playAudioRecord(url);
		// Tapping the same cached url while it plays must give Lua one bare onFinishPlay and no
		// played reply within 3000 ms.
		YvVoiceSDK.playAudioRecord(url);
		YvVoiceSDK.playAudioRecord(url);
		idle(3000);
		assertEquals("[onFinishPlay]", lua().toString());
	}

	@Test
	public void uncachedUrlOfflineToastsAndFinishes() {
		AppActivity.loginYvSDK("7", "player", "10001");
		offline();
		// The nanoTime name makes the url absent from the cache, so with no network nothing can be
		// fetched.
		YvVoiceSDK.playAudioRecord("file:/nowhere/" + System.nanoTime() + ".amr");
		assertEquals("当前无网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertEquals("[onFinishPlay]", lua().toString());
	}

	@Test
	public void logoutStopsEventsAndClearsCache() {
		assertDetachedBy(YvVoiceSDK::logoutYvSDK);
	}

	@Test
	public void releaseStopsEventsAndClearsCache() {
		assertDetachedBy(YvVoiceSDK::removeYvVoiceListener);
	}

	/**
	 * record(1500) first puts a file in the voice folder, so an empty folder afterwards shows the
	 * leave call cleared it.
	 */
	private void assertDetachedBy(Runnable leave) {
		AppActivity.loginYvSDK("7", "player", "10001");
		record(1500);
		ShadowLog.clear();
		leave.run();
		send(102404, 0, new ImAudioPlayResp(0, "played"));
		assertEquals(new ArrayList<String>(), lua());
		assertEquals(0, new File(YvVoiceSDK.getVoiceFolder(activity)).listFiles().length);
	}

	private String record(int ms) {
		YvVoiceSDK.startAudioRecord(2);
		idle(ms);
		YvVoiceSDK.stopAudioRecord();
		// Idling runs the main-looper work the stop queued before the last Lua string is read.
		idle(0);
		List<String> lua = lua();
		return lua.get(lua.size() - 1);
	}

	private void send(int code, int result, Object body) {
		MessageEventSource.getSingleton().sendMessage(code, new RespInfo(result, body));
		idle(0);
	}

	private void offline() {
		// A null active network makes YileUtil.checkNetState return false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static List<String> lua() {
		return logged(LuaJavaBridge.LUA_FUNCTION);
	}

	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
