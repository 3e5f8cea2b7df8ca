/*
 * Sends a DELETE to the POST_LIKE URL filled with postId and passes the unparsed response body to
 * the caller's Cmd.Cb. On failure cb gets the throwable and a null body, unless unAuth returns
 * true for the status. An exception while building or starting the request is printed and not
 * reported to cb.
 */
package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/**
 * 取消吧
 */
public class DeleteLikeCmd extends RoboCmd<String> {
    private static final String TAG = DeleteLikeCmd.class.getSimpleName();
    private Context context;
    private String postId;

    public DeleteLikeCmd(Context context, String postId) {
        super(context);
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void exe(final Cb<String> cb) {

        try {
            String url = String.format(APIConstance.POST_LIKE, postId);
            Net.client().delete(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // The print and the callback both sit inside the unAuth check, so a status
                    // that unAuth accepts produces neither.
                    if (!unAuth(i)) {
                        System.out.println("FFFFFFFFFFFFFFFFF+i" + i + "  " + s);
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    System.out.println("FFFFFFFFFFFFFFFFF+i" + i + "  " + s);
                    cb.done(null, s);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
