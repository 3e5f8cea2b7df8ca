// Stand-in for Umeng's com.umeng.socialize.sso.UMQQSsoHandler (accepted, does nothing).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
