// Stand-in for Umeng's social service (com.umeng.socialize.controller.UMSocialService): shares go
// to the system share sheet, and sign-in answers with an identity made from the device id.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
    private static final String TAG = UMSocialService.class.getSimpleName();

    private final Config config = new Config();
    private final Map<SHARE_MEDIA, ShareContent> contents = new EnumMap<SHARE_MEDIA, ShareContent>(SHARE_MEDIA.class);

    UMSocialService() {
    }

    public Config getConfig() {
        return config;
    }

    /** Registers the content for its platform, replacing the one set before. */
    public synchronized void setShareMedia(ShareContent content) {
        contents.put(content.getPlatform(), content);
    }

    /**
     * Opens the share sheet with the WeChat content (the one ShareUtil sets first). The start is
     * posted to the main thread, because callers set the content right after this call.
     */
    public void openShare(final Activity activity, boolean forceLogin) {
        // Unlike Umeng's share board, no platform is picked here and forceLogin is ignored; only
        // the WEIXIN content reaches the system sheet.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startChooser(activity, content(SHARE_MEDIA.WEIXIN));
            }
        });
    }

    /** Opens the share sheet with the content set for the platform, then reports success. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        startChooser(context, content(platform));
        listener.onStart();
        // Reports code 200 as soon as the sheet starts, before any app is picked; Umeng's
        // postShare reports the platform's real outcome.
        listener.onComplete(platform, 200, new SocializeEntity());
    }

    /**
     * Signs in as "platform_ANDROID_ID" (platform in lower case); the screen name is the platform
     * and the last four characters of ANDROID_ID. No picture. Answers before returning.
     */
    public void signIn(Activity activity, SHARE_MEDIA platform, SocializeListeners.SignInListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            listener.onError(platform, "no ANDROID_ID on this device");
            return;
        }
        String name = platform.name().toLowerCase(Locale.US);
        listener.onComplete(platform, name + "_" + androidId,
                name + "_" + androidId.substring(Math.max(0, androidId.length() - 4)));
    }

    private synchronized ShareContent content(SHARE_MEDIA platform) {
        return contents.get(platform);
    }

    /** ACTION_SEND text/plain: subject = title, text = share text and, on its own line, the image URL. */
    private static void startChooser(Context context, ShareContent content) {
        String text = content.getShareContent();
        if (content.getShareImage() != null && content.getShareImage().getUrl() != null) {
            text = text + "\n" + content.getShareImage().getUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        Log.i(TAG, "share via the system sheet: " + content.getPlatform());
        context.startActivity(Intent.createChooser(send, content.getTitle()));
    }

    public static class Config {
        /** Accepted; the system sheet lists the apps itself. */
        public void setPlatforms(SHARE_MEDIA... platforms) {
        }

        /** Always null: no sign-in app is installed. */
        public UMSsoHandler getSsoHandler(int code) {
            // Umeng's returns the handler registered for this request code.
            return null;
        }
    }
}
