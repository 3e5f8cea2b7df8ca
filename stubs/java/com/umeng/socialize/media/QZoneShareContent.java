// Stand-in for Umeng's com.umeng.socialize.media.QZoneShareContent: the QZone share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends ShareContent {
    public QZoneShareContent() {
        super(SHARE_MEDIA.QZONE);
    }
}
