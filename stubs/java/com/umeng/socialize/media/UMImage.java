// Stand-in for Umeng's com.umeng.socialize.media.UMImage: keeps the image URL (may be null).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
