/*
 * Runs a two-step sign-in. The platform SDK's signIn gets an id and a screen name from the chosen
 * platform, then LoginCmd sends them with the source code to the server. Either step's failure, or
 * completion, ends in a LoginEvent, and a first login also opens LoginSuccessActivity. The calling
 * Activity is kept for the SDK, the command and that follow-up screen.
 */
package com.rensalix.baai.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensalix.baai.activity.LoginSuccessActivity;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.LoginCmd;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.vo.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import de.greenrobot.event.EventBus;

/**
 * Signs in through a third-party platform, then logs in to the server with that identity.
 * Progress goes out on the default EventBus: LoginEvent 1 signing in, 4 done, 6 failed.
 */
public class LoginUtil {

    private static final String TAG = LoginUtil.class.getSimpleName();

    /**
     * Indexed by the login code: 0 Weibo, 1 WeChat, 2 QQ. The code is also sent as LoginCmd's
     * source.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ};

    private Activity activity;
    /**
     * This is the default bus, so any subscriber registered there, such as the navigation drawer,
     * hears the progress.
     */
    private EventBus bus = EventBus.getDefault();

    public LoginUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * source must be 0, 1 or 2, because it indexes PLATFORMS. Event 1 is posted before the SDK is
     * called, so subscribers react at once.
     */
    public void login(final int source) {
        bus.post(new LoginEvent(1));
        UMServiceFactory.getUMSocialService("com.umeng.share").signIn(activity, PLATFORMS[source],
                new SocializeListeners.SignInListener() {

                    @Override
                    public void onComplete(SHARE_MEDIA platform, String id, String screenName) {
                        // The platform gives no picture, so img is null.
                        new LoginCmd(activity, id, source, screenName, null).exe(new Cmd.Cb<Config>() {

                            @Override
                            public void done(Throwable error, Config config) {
                                // A server failure is reported the same way as a platform failure,
                                // with event 6, and no screen opens.
                                if (error != null) {
                                    bus.post(new LoginEvent(BaAiCfg.LOGIN_FAIL));
                                    return;
                                }
                                // Completion is posted before the follow-up screen starts, so
                                // subscribers such as the drawer already show the user.
                                bus.post(new LoginEvent(BaAiCfg.LOGIN_COMPLETE));
                                // A new user then completes name and sex.
                                if (config.getIsFirstLogin() == 1) {
                                    activity.startActivity(new Intent(activity, LoginSuccessActivity.class));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, String message) {
                        Log.e(TAG, platform + " sign-in failed: " + message);
                        bus.post(new LoginEvent(BaAiCfg.LOGIN_FAIL));
                    }
                });
    }
}
