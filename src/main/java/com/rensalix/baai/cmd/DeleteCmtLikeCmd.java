/*
 * Sends a DELETE to the CMT_LIKE URL filled with the comment id and hands the raw response body to
 * the caller's Cmd.Cb. On failure cb gets the throwable and a null result, except when unAuth
 * returns true for the status, where cb is not called. An exception thrown while building or
 * starting the request is only printed, and cb is not called then.
 */
package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/**
 * 留言取消吧
 */
public class DeleteCmtLikeCmd extends RoboCmd<String> {

    private static final String TAG = DeleteCmtLikeCmd.class.getSimpleName();
    private Context context;
    private String cmtId;

    public DeleteCmtLikeCmd(Context context, String cmtId) {
        super(context);
        this.context = context;
        this.cmtId = cmtId;
    }

    @Override
    public void exe(final Cb<String> cb) {
        try {
            String url = String.format(APIConstance.CMT_LIKE, cmtId);
            Net.client().delete(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    System.out.println("FFFFFFFFFFFFFFFFF+i" + i + "  " + s);
                    if (!unAuth(i)) {
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    System.out.println("SSSSSSSSSSSSSSSSSSSSSA+i" + i + "  " + s);
                    // The body is passed on as-is, with no parsing or status check.
                    cb.done(null, s);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
