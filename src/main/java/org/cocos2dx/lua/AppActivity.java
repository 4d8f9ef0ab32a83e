/*
 * The activity Android starts. It receives the voice SDK's events and hands them to YvVoiceSDK,
 * and gives the Lua scripts, which can't pass an Activity, their login entry.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Message;

import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.RespInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements MessageEventListener {

	/**
	 * Called from Lua: logs in to the voice SDK with the running activity.
	 */
	public static void loginYvSDK(String servicesId, String nickname, String uid) {
		YvVoiceSDK.loginYvSDK((Activity) getContext(), servicesId, nickname, uid);
	}

	@Override
	public void handleMessageEvent(int code, RespInfo info) {
		// 69635 is the login reply; the rest are record, recognize and play replies.
		if (code == 69635) {
			YvVoiceSDK.handleMsgThirdLoginResp(info);
		} else {
			YvVoiceSDK.handleMsgRecordStopResp(code, info, new Message());
		}
	}
}
