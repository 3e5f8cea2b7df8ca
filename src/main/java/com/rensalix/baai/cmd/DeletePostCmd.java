/*
 * Sends a DELETE to the POST_DETAIL URL filled with postId, the same URL FetchPostCmd reads with
 * GET, and passes the raw response string to cb. On failure the status and body are logged at
 * error level and cb gets the throwable. When unAuth returns true for the status, nothing is
 * logged and cb is not called. Exceptions from building or starting the request are printed and
 * swallowed without reaching cb.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/**
 * 删除活动
 */
public class DeletePostCmd extends RoboCmd<String> {

    private static final String TAG = DeletePostCmd.class.getSimpleName();
    private Context context;
    private String postId;

    public DeletePostCmd(Context context, String postId) {
        super(context);
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void exe(final Cb<String> cb) {

        try {
            String url = String.format(APIConstance.POST_DETAIL, postId);
            Net.client().delete(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (!unAuth(statusCode)) {
                        Log.e(TAG, "filed+statusCode=" + statusCode + "  responseString=" + responseString);
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Success is also logged at error level, and the body is returned unparsed.
                    Log.e(TAG, "Success+statusCode=" + statusCode + "  responseString=" + responseString);
                    cb.done(null, responseString);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
