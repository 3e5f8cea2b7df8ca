// Stand-in for Umeng's com.umeng.socialize.sso.UMSsoHandler: platform handlers that are only
// accepted, since shares go to the system sheet.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    /**
     * Umeng's registers the handler with the SDK; this does nothing.
     */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
