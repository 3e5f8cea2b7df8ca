// Stand-in for Umeng's com.umeng.socialize.controller.listener.SocializeListeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    /** Answer of UMSocialService.signIn. */
    public interface SignInListener {
        void onComplete(SHARE_MEDIA platform, String id, String screenName);

        void onError(SHARE_MEDIA platform, String message);
    }
}
