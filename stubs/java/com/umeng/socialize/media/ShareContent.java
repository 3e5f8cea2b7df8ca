// Stand-in for the common base of Umeng's per-platform share contents.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class ShareContent {
    private final SHARE_MEDIA platform;
    private String title;
    private String text;
    private UMImage image;
    private String targetUrl;

    protected ShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareContent() {
        return text;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public UMImage getShareImage() {
        return image;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    /**
     * Stored only: no share here sends it, whereas Umeng uses it as the share's link.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
