/*
 * Sends a DELETE to the USER_FAVORITE URL filled with uId and passes the raw response body to the
 * caller's Cmd.Cb. On failure cb gets the throwable and a null body, unless unAuth returns true
 * for the status code, in which case cb is not called. An exception while setting up the request
 * is printed and swallowed, so cb gets no call then either.
 */
package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/**
 * 取消关注
 */
public class DeleteFavoriteCmd extends RoboCmd<String> {

    private static final String TAG = DeleteFavoriteCmd.class.getSimpleName();
    private Context context;
    private String uId;

    public DeleteFavoriteCmd(Context context,String uId) {
        super(context);
        this.context = context;
        this.uId=uId;
    }

    @Override
    public void exe(final Cb<String> cb) {
        try {
            String url=String.format(APIConstance.USER_FAVORITE, uId);
            Net.client().delete(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    if (!unAuth(i)) {
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    cb.done(null, s);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
