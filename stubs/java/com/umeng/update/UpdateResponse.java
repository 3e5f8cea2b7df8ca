// Stand-in for Umeng's com.umeng.update.UpdateResponse: the newer build that a check found.
package com.umeng.update;

public class UpdateResponse {

    public final int versionCode;

    public UpdateResponse(int versionCode) {
        this.versionCode = versionCode;
    }
}
