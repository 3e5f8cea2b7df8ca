/*
 * Reads this app's package data and the name of the current process, and falls back to default
 * values when a lookup fails.
 */
package com.rensalix.baai.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rensalix.baai.BaAiApp;

public class AppInfoUtils {

    public static PackageInfo getPackageInfo(String pckName) {
        PackageManager pm = BaAiApp.context.getPackageManager();
        // On NameNotFoundException the catch leaves this null, and the callers turn that into
        // default values.
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(BaAiApp.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    public static String getCurrentVersionName() {
        PackageInfo pInfo = getPackageInfo(BaAiApp.context.getPackageName());
        return pInfo == null ? "0.0.0" : pInfo.versionName;
    }

    public int getCurrentVersionCode() {
        PackageInfo pInfo = getPackageInfo(BaAiApp.context.getPackageName());
        // Unlike the other helpers this is an instance method; a failed lookup gives a version
        // code of 1.
        return pInfo == null ? 1 : pInfo.versionCode;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The current pid is matched against the running processes; if none matches, the method
        // returns null.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
