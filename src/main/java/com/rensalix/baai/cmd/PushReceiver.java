/*
 * Turns push broadcasts with the action "android.mpushservice.action.media.MESSAGE" into a
 * status-bar notification that opens MainActivity. The message text and sender are read from JSON
 * in the "message_string" extra. If the app's process is in the foreground, nothing is shown and
 * the counter is reset to 0. Otherwise the counter goes up by one and a single notification with a
 * fixed ID is posted or replaced. The static counter is shared by every receiver instance and by
 * both clear methods.
 */
package com.rensalix.baai.cmd;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.MainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Counts the notifications posted since the last reset. It goes back to 0 through
     * clearNotification, or when a message arrives while the app is in the foreground.
     */
    public static int notificationCount;
    /**
     * The ID is fixed, so each new message replaces the notification already shown instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 3762;
    private NotificationManager mNotificationManager;
    private static final String TAG = PushReceiver.class.getSimpleName();
    public PushReceiver() {
    }

    public static int getNewNotificationCount(){
        return notificationCount;
    }

    /**
     * Resets only the counter; a notification already shown stays. The Context overload also
     * cancels the notification.
     */
    public static void clearNotification(){
        notificationCount = 0;
    }

    public static void clearNotification(Context con) {
        NotificationManager mManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(NOTIFICATION_ID);
        notificationCount = 0;
    }


    /**
     * True when this package's process is the one the user sees.
     */
    public static boolean isAppInForeground(Context con) {
        // Only a process whose name equals the package name counts, so other processes of the app
        // are never matched.
        String pkgName = con.getPackageName();

        // Get the Activity Manager
        ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);

        // This package's process, when running, tells whether it is in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        // No such process counts as not in the foreground.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (pkgName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
    /**
     * inKeyguardRestrictedInputMode is true while the lock screen is showing.
     */
    private static boolean isScreenLocked(Context c) {
        KeyguardManager mKeyguardManager =
                (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals("android.mpushservice.action.media.MESSAGE")) {
            onMessage(context,intent);
        }
    }

    public void onMessage(Context context, Intent intent) {
        String msg = intent.getStringExtra("message_string");
        sendNotification(context, parseMsgObj(msg));

    }

    /**
     * Returns a two-element array: [0] is the "content" text and [1] is "ex"."from". Each is ""
     * when missing, and both are "" if the JSON fails to parse.
     */
    private String[] parseMsgObj(String msgStr) {

        String msg="";
        String id = "";
        try {
            JSONObject js = new JSONObject(msgStr);
            msg = js.optString("content","");
            JSONObject exObj = js.optJSONObject("ex");
            if(exObj!= null){
                id = exObj.optString("from","");
            }
            Log.e(TAG, "mpush" + msg);
        } catch (JSONException e) {
        }

        return new String[]{msg,id};

    }
    private void sendNotification(Context con,String[] msg) {
        if(isAppInForeground(con)){
            notificationCount = 0;
        }else{
            String from = msg[1];
            notificationCount ++;
            mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent it = new Intent(con, MainActivity.class);
            // The extra lets MainActivity know it was opened from a notification. CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity and removes the activities above it.
            it.putExtra("is_from_noti", true);

            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(con, 0, it, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(con)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(con.getString(R.string.post_share))
                            .setContentText(buildText(con,msg[0]))
                            .setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            Notification notification = mBuilder.build();
            // Default sound and vibration are added to the built notification's defaults.
            notification.defaults |=Notification.DEFAULT_SOUND;
            notification.defaults |=Notification.DEFAULT_VIBRATE;
            // Sets an ID for the notification
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    // Only the first pending notification shows the message text
    private String buildText(Context con,String txt) {
        // The counter is raised before this runs. The first message since a reset gives 1 and
        // shows its text. The second gives 2 and returns null, so the notification then shows only
        // the title.
        String s = null;
        int c = getNewNotificationCount();
        if(c<=1){
            s = txt;
        }
        return s;
    }



}
