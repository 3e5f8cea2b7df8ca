// Stand-in for Umeng's update service (com.umeng.update.UmengUpdateAgent): there is never a newer
// build, so every check reports "no update".
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = UmengUpdateAgent.class.getSimpleName();

    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Reports status 1 (no update) with no response, before returning. */
    public static void forceUpdate(Context context) {
        Log.i(TAG, "update check: no newer build");
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.i(TAG, "no update to show");
    }
}
