/*
 * Bridges Lua script calls to a voice-chat SDK for recording, speech recognition and playback.
 * loginYvSDK must run first: it sets mActivity and yunvaImSdk, which every other method uses, then
 * initializes the SDK, binds the user and registers mActivity for SDK events. SDK results are
 * copied into Messages and passed to myHandler, which reports to Lua through LuaJavaBridge as
 * pipe-delimited strings. A finished recording is sent for recognition, and the recognition reply
 * is matched back by a JSON tag before its URL and text are pushed to Lua.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YvVoiceSDK {

	public static final String TAG = "YvVoiceSDK";
	
	public static final String yvappid = "YOUR_YUNVA_APP_ID";
	/**
	 * Evaluated once, at class load, from the external storage root.
	 */
	public static final String path = Environment.getExternalStorageDirectory().toString() + "/DJX_yv_lite";
	public static final String voice_path = path + "/voice";
	public static final String channel_guild_wildcard = "0x002";
	
	private static String mServicesId;
	private static String mNickname = "";
	private static String mUid = "";
	private static List<String> channelList;
	private static String appVersion;
	private static AppActivity mActivity;
	private static YunvaImSdk yunvaImSdk;
	
	private static final boolean isTest = false;
	/**
	 * Set by cancelAudioRecord and cleared by startAudioRecord and stopAudioRecord; the
	 * record-stop case checks it so a cancelled recording is neither recognized nor reported.
	 */
	private static boolean isCancelRecord = false;
	private static boolean isMaxDuration;
	/**
	 * lastPath and isPlayingVoice let playAudioRecord treat a second tap on the same URL as a stop
	 * toggle.
	 */
	private static String lastPath = "";
	
	private static  boolean isPlayingVoice = false;
	/**
	 * recordPath and recordTime carry the last accepted recording's path and duration from the
	 * record-stop message to the recognition reply.
	 */
	private static  String recordPath = "";
	private static  int recordTime= 0;
	/**
	 * Set by startAudioRecord and appended as the last field of every onSendYvVoice string.
	 */
	private static int mChannel = 2;
	
    private static Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// 录音停止
			case 102402: {
				ImAudioRecordResp imAudioRecordResp = (ImAudioRecordResp) msg.obj;
				// Only recordings started with the "lite" ext, as startAudioRecord passes, and not
				// cancelled go on.
				if (imAudioRecordResp.getExt().equals("lite") && !isCancelRecord) {
					// Short recordings skip recognition, e.g. time 800 on channel 2 pushes
					// "onSendYvVoice|novoice|novoice|800|2".
					if (imAudioRecordResp.getTime() >= 1000) {
						Log.e(TAG, imAudioRecordResp.getExt() + ",path:  "+ imAudioRecordResp.getStrfilepath() + ", time:"+ imAudioRecordResp.getTime());
						recordTime = imAudioRecordResp.getTime();
						recordPath  = imAudioRecordResp.getStrfilepath();
						yunvaImSdk.setSpeech_language(1, 0);
	                	// The tag and file path are serialized into ext so the recognition reply
	                	// can be recognized as a request from this class.
	                	String ext = new Gson().toJson(new RecognizeBean(TAG, imAudioRecordResp.getStrfilepath()));
	                	
	                	Log.e(TAG, "开始语音识别," + imAudioRecordResp.getStrfilepath() + ",ext:"+ext);
	                	
	                	yunvaImSdk.startAudioRecognizeAndReturnUrl(imAudioRecordResp.getStrfilepath(), ext);
					}else{
						LuaJavaBridge.pushPlatformFunc("onSendYvVoice|novoice|novoice|"+imAudioRecordResp.getTime()+"|"+mChannel);		//"录音时间太短"
					}
				}
				break;
			}
			
			//语音识别返回
			case 102409: {
				ImAudioRecognizeResp imresp = (ImAudioRecognizeResp) msg.obj;
				RecognizeBean recognizeBean = new Gson().fromJson(imresp.getExt(), RecognizeBean.class);
				Log.e(TAG, "语音识别返回：" + recognizeBean.getTag()+",path:" + recognizeBean.getExt()+",recordPath:"+recordPath+",getUrl:"+imresp.getUrl());
				// Replies whose tag is not TAG are ignored.
				if(!recognizeBean.getTag().equals(TAG)) break;
				String re_text = "……";
				// arg1 is the SDK result code copied in handleMsgRecordStopResp; on a nonzero code
				// the placeholder text is sent, but the URL is still pushed.
				if (msg.arg1 == 0) {
					re_text = imresp.getResultInfo();
					Log.e(TAG, "语音识别成功！msg:" + re_text+ ",url:" + imresp.getUrl()+",channel:"+mChannel);
					
				}
				
				// Field order for Lua is url, text, duration, channel.
				LuaJavaBridge.pushPlatformFunc("onSendYvVoice|" + imresp.getUrl()+ "|"+re_text+"|"+ recordTime+"|"+mChannel);
				
				break;
			}
			
			// 播放结束返回
			case 102404: {
				// Releases the audio focus that was muted when playback started.
				YileUtil.muteAudioFocus(mActivity, false);
				isPlayingVoice = false;
				ImAudioPlayResp imAudioPlayResp = (ImAudioPlayResp) msg.obj;
				LuaJavaBridge.pushPlatformFunc("onFinishPlay|"+imAudioPlayResp.getResult()+"|"+imAudioPlayResp.getDescribe());
			
				break;
			}
		}
	};
};

    
    /**
     * Needs mActivity and yunvaImSdk already set by loginYvSDK. If the package lookup fails,
     * appVersion keeps its previous value and is still passed to setAppVesion.
     */
    public static void initYvSDK(){
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
		}

		createVoiceFolder();
		mServicesId = "1";
		channelList = new ArrayList<String>();
		channelList.add(channel_guild_wildcard);
		
		YvLoginInit.context = mActivity;
		YvLoginInit.initApplicationOnCreate(mActivity.getApplication(),yvappid);

		// On an SD card this is voice_path. Otherwise it is the app's internal files dir plus
		// "voice" and a trailing separator.
		String path = getVoiceFolder(mActivity);
		yunvaImSdk.init(mActivity, yvappid, path, isTest);
		yunvaImSdk.setAppVesion(appVersion);
		
		Log.e(TAG, "-------->>> initYvSDK(), path: "+ path +", appid:"+yvappid
		+", appver:"+appVersion+", isTest:"+isTest);

		// Listeners are registered only after the SDK is initialized.
		addYvVoiceListener();
		
	}
    
    /**
     * Offline, it shows a toast and returns before initialization, but mActivity and yunvaImSdk
     * are already set. With any empty id, nickname or uid, the SDK is still initialized and
     * listening, but no user is bound.
     */
    public static void loginYvSDK(Activity sActivity, String tt_servicesid, String tt_nickname, String tt_uid){
    	
    	mActivity = (AppActivity) sActivity;
    	yunvaImSdk = YunvaImSdk.getInstance();
    	
    	if(!YileUtil.checkNetState(mActivity))
		{
			Toast.makeText(mActivity, "网络不可用!", Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	initYvSDK();
    	
    	if(!TextUtils.isEmpty(tt_servicesid) && !TextUtils.isEmpty(tt_nickname) && !TextUtils.isEmpty(tt_uid)) {

			mServicesId = tt_servicesid;
    		mNickname = tt_nickname;
    		mUid = tt_uid;
    		
    		TtInfo ttInfo = new TtInfo();
    		ttInfo.uid = mUid;
    		ttInfo.nickname = mNickname;
    		
    		// Gson turns TtInfo into a JSON object with uid and nickname. It is bound with the
    		// service id and a channel list holding only channel_guild_wildcard.
    		String ttInfoJson = new Gson().toJson(ttInfo);
    		yunvaImSdk.Binding(ttInfoJson,mServicesId,channelList);
			yunvaImSdk.setRecordMaxDuration(60, false);
			
    	}else {
			Toast.makeText(mActivity, "绑定语音用户为空!", Toast.LENGTH_SHORT).show();
		}
    	
    }
   
    /**
     * Also drops the activity from every event code, so no more results reach myHandler.
     */
    public static void logoutYvSDK(){
		MessageEventSource.getSingleton().removeLinstener(mActivity);
		yunvaImSdk.clearCache();
		yunvaImSdk.logout();
    }
    
	/**
	 * Stops playback and any running recording before starting, so only one recording runs at a
	 * time. A false return is taken to mean the record permission is off.
	 */
	public static void startAudioRecord(int channel) {
		mChannel = channel;
		YileUtil.muteAudioFocus(mActivity, true);
		isMaxDuration = false;
		isCancelRecord = false;
		yunvaImSdk.stopPlayAudio();
		yunvaImSdk.stopAudioRecord();
		
	    boolean start = yunvaImSdk.startAudioRecord("", "lite",(byte)0);
	    Log.e(TAG, start+"  startAudioRecord++++++++++++++++++");
	    if(!start){
	    	Toast.makeText(mActivity, "请开启系统录音权限！", Toast.LENGTH_SHORT).show();
	    }
		
	}
	
	public static void stopAudioRecord(){
		isCancelRecord = false;
		
		// isMaxDuration is reset to false in startAudioRecord, so stop reaches the SDK unless
		// something else has set the flag.
		if (!isMaxDuration) {
			isMaxDuration = false;
			yunvaImSdk.stopAudioRecord();
			Log.e(TAG, "  stopAudioRecord===================");
		}
	}
	
	/**
	 * The SDK still emits its record-stop event, but isCancelRecord makes the handler drop it.
	 */
	public static void cancelAudioRecord(){
		isCancelRecord = true;
		isMaxDuration = false;
		yunvaImSdk.stopAudioRecord();
		Log.e(TAG, "  cancelAudioRecord===================");
	}
	
	/**
	 * A repeat tap on lastPath while isPlayingVoice is true only stops playback and pushes
	 * onFinishPlay. Any other tap plays the URL through the SDK, needing network only when no
	 * cached file exists.
	 */
	public static void playAudioRecord(String voiceUrl){
		
		yunvaImSdk.stopPlayAudio();

		boolean isSelfVoice = false;
    	String filePath;
    	
        if (lastPath.equals(voiceUrl))
        {
            if (isPlayingVoice)
            {
                isPlayingVoice = false;
                Log.e(TAG, "old is Playing ....");
				YileUtil.muteAudioFocus(mActivity, false);
                LuaJavaBridge.pushPlatformFunc("onFinishPlay");
            }
            else
            {
            	YileUtil.muteAudioFocus(mActivity, true);
                if (isSelfVoice)
                {
                	filePath = voiceUrl;
                	if(!yunvaImSdk.playAudio("", filePath, "local")){
                		Toast.makeText(mActivity, "语音文件已不存在！"+filePath, Toast.LENGTH_SHORT).show();
						YileUtil.muteAudioFocus(mActivity, false);
					};
                }
                else
                {                	
                	filePath = voice_path + YileUtil.getNewFileNameByUrl(voiceUrl) + ".amr";
                    // isPlayingVoice becomes true only for a cached file, so the next tap on the
                    // same URL before playback ends stops rather than replays.
                    if (yunvaImSdk.isCacheFileExist(voiceUrl)) {
                        isPlayingVoice = true;
                    }
                    else
					{
						// Offline and uncached: it restores audio focus and tells Lua playback
						// ended so the UI resets. It returns without updating lastPath.
						if (!YileUtil.checkNetState(mActivity)) {
							Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
							YileUtil.muteAudioFocus(mActivity, false);
							LuaJavaBridge.pushPlatformFunc("onFinishPlay");
							return;
						}
						
                    }
                    Log.e(TAG, "第二次点 voiceUrl: " + voiceUrl + ", fullPath:"+filePath+"...");
                    yunvaImSdk.playAudio(voiceUrl, "", "");
                }

                lastPath = voiceUrl;
            }

        }
        else
        {
        	// A new URL starts playing without setting isPlayingVoice, so a second tap on it takes
        	// the replay branch above.
        	YileUtil.muteAudioFocus(mActivity, true);
            if (isSelfVoice)
            {
            	filePath = voiceUrl;
            	if(!yunvaImSdk.playAudio("", filePath, "local")){
                	Toast.makeText(mActivity, "语音文件已不存在！", Toast.LENGTH_SHORT).show();
                	YileUtil.muteAudioFocus(mActivity, false);
                }
            }
            else
            {
				if (!yunvaImSdk.isCacheFileExist(voiceUrl)) {
					if (!YileUtil.checkNetState(mActivity)) {
						Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
						YileUtil.muteAudioFocus(mActivity, false);
						LuaJavaBridge.pushPlatformFunc("onFinishPlay");
						return;
					}
					
				}
				filePath = voice_path + YileUtil.getNewFileNameByUrl(voiceUrl) + ".amr";
            	Log.e(TAG, "第一次点 voiceUrl:" + voiceUrl + ", filePath:"+filePath);
                yunvaImSdk.playAudio(voiceUrl, "", "");
            }
            lastPath = voiceUrl;
        }
	}
	
	/**
	 * A result code of 0 means success and is only logged. Any other code shows the SDK's
	 * description in a toast posted to the UI thread.
	 */
	public static void handleMsgThirdLoginResp(RespInfo msg) {
		final ImThirdLoginResp thirdUser =(ImThirdLoginResp)msg.getResultBody();

		if(msg.getResultCode() == 0){
			Log.e(TAG, "Login Success!! "+thirdUser.getOpenId()+", nickname:"+ thirdUser.getThirdUserName()+", account:"+thirdUser.getThirdUserId());
		}else{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity.getApplicationContext(), "语音登录失败,"+thirdUser.getDescribe(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Copies the event code, body and result code into the Message so myHandler can switch on what
	 * and read obj and arg1.
	 */
	public static void handleMsgRecordStopResp(int bCode,RespInfo msg,Message chatmsg){
		chatmsg.what = bCode;
		chatmsg.obj = msg.getResultBody();
		chatmsg.arg1 = msg.getResultCode();
		myHandler.sendMessage(chatmsg);
	}
	
	/**
	 * Registers six event codes, but myHandler handles only 102402, 102404 and 102409.
	 */
	public static void addYvVoiceListener(){
		MessageEventSource.getSingleton().addLinstener(69635,mActivity);
        MessageEventSource.getSingleton().addLinstener(69651,mActivity);
		MessageEventSource.getSingleton().addLinstener(102402,mActivity);
		MessageEventSource.getSingleton().addLinstener(102404,mActivity);
        MessageEventSource.getSingleton().addLinstener(69654,mActivity);
		MessageEventSource.getSingleton().addLinstener(102409,mActivity);
	}

	/**
	 * Unlike logoutYvSDK, this releases the SDK instead of logging out.
	 */
	public static void removeYvVoiceListener(){
        MessageEventSource.getSingleton().removeLinstener(mActivity);
		yunvaImSdk.clearCache();
		yunvaImSdk.release();
	}
	
	public static boolean createVoiceFolder(){
		File file = new File(voice_path);
		// True when the folder already exists or mkdirs creates it.
		return file.exists() || file.mkdirs();
	}
	
	public static String getVoiceFolder(Activity sActivity){
		boolean hasSDcard = YileUtil.hasSdcard();
		return hasSDcard?voice_path:sActivity.getApplicationContext().getFilesDir().getAbsolutePath() +
				 File.separator + "voice" + File.separator;
	}
	
    /**
     * Gson serializes these fields by their names for Binding.
     */
    public static class TtInfo{
    	String uid;
    	String nickname;
    }

}
