/*
 * Stand-in for the voice SDK's client. There is no voice server, microphone, speaker or speech
 * recognizer here: a recording is an AMR file of silence frames as long as the recording lasted,
 * sending stores it in a folder that serves as the voice store, recognition finds no text, and
 * playing waits out the file's duration on the main looper. Replies go out through
 * MessageEventSource as the SDK's events.
 */
package com.yunva.im.sdk.lib.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class YunvaImSdk {

	/** AMR-NB file header; each 20 ms frame after it is one NO_DATA (silence) byte. */
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	private static final byte AMR_SILENCE = 0x7C;
	private static final int FRAME_MS = 20;

	private static final YunvaImSdk instance = new YunvaImSdk();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String cachePath;
	private int recordMaxDuration = 60;
	private String uid;
	private File recordFile;
	private String recordExt;
	private long recordStart;

	public static YunvaImSdk getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String cachePath, boolean isTest) {
		this.context = context;
		this.cachePath = cachePath;
		new File(cachePath).mkdirs();
	}

	/** No server here reports the app version, and no recognizer takes a language. */
	public void setAppVesion(String appVersion) {
	}

	public void setSpeech_language(int speechLanguage, int outputLanguage) {
	}

	public void setRecordMaxDuration(int seconds, boolean notify) {
		recordMaxDuration = seconds;
	}

	/** Binds the user in the JSON (uid, nickname) and answers with the login event. */
	public void Binding(String json, String servicesId, List<String> channels) {
		Map<?, ?> user = new Gson().fromJson(json, Map.class);
		uid = (String) user.get("uid");
		send(69635, 0, new ImThirdLoginResp("", servicesId + "_" + uid, uid, (String) user.get("nickname")));
	}

	public void logout() {
		uid = null;
	}

	public void release() {
		context = null;
	}

	public void clearCache() {
		for (File file : new File(cachePath).listFiles()) {
			file.delete();
		}
	}

	/** False without the record permission; else a new recording starts in the cache folder. */
	public boolean startAudioRecord(String path, String ext, byte type) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		try {
			recordFile = File.createTempFile("rec", ".amr", new File(cachePath));
		} catch (IOException e) {
			return false;
		}
		recordExt = ext;
		recordStart = SystemClock.elapsedRealtime();
		return true;
	}

	/** Writes the running recording, capped at the max duration, and sends the record-stop event. */
	public void stopAudioRecord() {
		if (recordFile == null) return;
		File file = recordFile;
		recordFile = null;
		int time = (int) Math.min(SystemClock.elapsedRealtime() - recordStart, recordMaxDuration * 1000L);
		byte[] frames = new byte[time / FRAME_MS];
		Arrays.fill(frames, AMR_SILENCE);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(AMR_HEADER);
			out.write(frames);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		send(102402, 0, new ImAudioRecordResp(recordExt, file.getPath(), time));
	}

	/** Stores the file under the bound user and answers with its url; no text is recognized. */
	public void startAudioRecognizeAndReturnUrl(String filePath, String ext) {
		File store = new File(context.getFilesDir(), "voicestore");
		store.mkdirs();
		File stored = new File(store, uid + "_" + new File(filePath).getName());
		try {
			Files.copy(new File(filePath).toPath(), stored.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		send(102409, 1, new ImAudioRecognizeResp(ext, stored.toURI().toString(), ""));
	}

	public boolean isCacheFileExist(String url) {
		return cacheFile(url).exists();
	}

	/**
	 * Plays the local path, or else the url from the cache, fetching it into the cache first. The
	 * play-end event follows after the file's duration, or at once with result 1 when the url
	 * can't be read.
	 */
	public boolean playAudio(String url, String path, String ext) {
		File file = url.isEmpty() ? new File(path) : cacheFile(url);
		if (!file.exists()) {
			if (url.isEmpty()) return false;
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				send(102404, 1, new ImAudioPlayResp(1, "cannot read " + url + ": " + e));
				return false;
			}
		}
		final long duration = (file.length() - AMR_HEADER.length) * FRAME_MS;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				send(102404, 0, new ImAudioPlayResp(0, "played " + duration + " ms"));
			}
		}, duration);
		return true;
	}

	/** Drops a pending play end without sending it. */
	public void stopPlayAudio() {
		handler.removeCallbacksAndMessages(null);
	}

	private File cacheFile(String url) {
		return new File(cachePath, url.substring(url.lastIndexOf('/') + 1));
	}

	private static void send(int code, int result, Object body) {
		MessageEventSource.getSingleton().sendMessage(code, new RespInfo(result, body));
	}
}
