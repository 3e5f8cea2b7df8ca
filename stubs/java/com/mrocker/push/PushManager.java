// Stand-in for the push SDK's com.mrocker.push.PushManager: only logs. Messages reach
// cmd/PushReceiver as the broadcast it declares.
package com.mrocker.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();

    public static void startPushService(Context context) {
        Log.i(TAG, "startPushService");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void update(Context context, boolean manual) {
        Log.i(TAG, "update");
    }
}
