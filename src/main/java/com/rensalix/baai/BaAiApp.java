/*
 * Application entry point: keeps the context and instance in static fields for global access, sets
 * up Db, BinaryDirs and Net only in the main process, and starts the push service in every
 * process.
 */
package com.rensalix.baai;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mrocker.push.PushManager;
import com.rensalix.baai.db.BinaryDirs;
import com.rensalix.baai.db.Db;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.AppInfoUtils;

public class BaAiApp extends Application {
	public static Context context;
	private static BaAiApp instance;
	private final String TAG = BaAiApp.class.getSimpleName();
	public long lastCheckAppUpdateTime = 0;

	public static BaAiApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		instance = this;
		String activeProcess = AppInfoUtils.getCurProcessName(context);
		// Only the process named after the package runs the setup; any other process skips it.
		if (activeProcess.equals(context.getPackageName())) {
			Log.e(TAG, "app onCreate");
			Db.init(this);
			BinaryDirs.init();
			Net.init(this);
		}
		PushManager.startPushService(this);
	}
}
