// Stand-in for Umeng's com.umeng.socialize.sso.QZoneSsoHandler (accepted, does nothing).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
