// Stand-in for Umeng's com.umeng.socialize.media.SinaShareContent: the Sina Weibo share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends ShareContent {
    public SinaShareContent() {
        super(SHARE_MEDIA.SINA);
    }
}
