// Stand-in for Umeng's update service (com.umeng.update.UmengUpdateAgent). The newest build is the
// versionCode that the system property baai.update.version names (unset: there is none). A check
// compares it with the installed app's versionCode and answers 0 with that build when it is newer,
// else 1; the update dialog is a plain one naming that version.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {

    private static boolean autoPopup = true;

    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        UmengUpdateAgent.autoPopup = autoPopup;
    }

    /**
     * Ignored, so checks run on any network; Umeng's agent by default checks only over Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for a newer build and reports it to the listener before returning. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = null;
        int newest = Integer.getInteger("baai.update.version", 0);
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (newest > installed) {
                response = new UpdateResponse(newest);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (response != null && autoPopup) {
            showUpdateDialog(context, response);
        }
        if (listener != null) {
            // Only 0 or 1, sent before forceUpdate returns; Umeng's agent answers later and can
            // also send 2 or 3.
            listener.onUpdateReturned(response != null ? 0 : 1, response);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("New version")
                .setMessage("Version " + response.versionCode + " is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
