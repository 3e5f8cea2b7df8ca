package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/*"喜欢"评论接口*/
public class SendCmtLikeCmd extends RoboCmd<String> {

    private static final String TAG = SendCmtLikeCmd.class.getSimpleName();
    private Context context;
    private String cmtId;   //评论id


    public SendCmtLikeCmd(Context context, String cmtId) {
        super(context);
        this.context = context;
        this.cmtId = cmtId;
    }

    /**
     * Posts with no body; the comment id travels only in the URL built from the CMT_LIKE pattern.
     */
    @Override
    public void exe(final Cb<String> cb) {
        try {
            String url = String.format(APIConstance.CMT_LIKE, cmtId);
            Net.client().post(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                    // For statuses unAuth accepts, cb is skipped; every other failure reaches cb
                    // with the throwable and a null result.
                    if (!unAuth(statusCode)) {
                        System.out.println("FFFFFFFFFFFFFFFFF+i" + statusCode + "  " + responseString);
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                    System.out.println("SSSSSSSSSSSSSSSSSSSSSA+i" + statusCode + "  " + responseString);
                    // cb receives the raw response text unparsed.
                    cb.done(null, responseString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
