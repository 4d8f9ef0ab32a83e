/*
 * Stand-in for the voice SDK's start-up class: it keeps the context; there is no server to
 * register the app id with.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.content.Context;

public class YvLoginInit {

	public static Context context;

	public static void initApplicationOnCreate(Application application, String appId) {
	}
}
