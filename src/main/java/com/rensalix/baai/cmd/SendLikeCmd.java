package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/*"喜欢"帖子接口*/
public class SendLikeCmd extends RoboCmd<String> {

    private static final String TAG = SendLikeCmd.class.getSimpleName();
    private Context context;
    private String postId;  //帖子id

    public SendLikeCmd(Context context, String postId) {
        super(context);
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void exe(final Cb<String> cb) {
        try {
            // postId fills the POST_LIKE pattern; the request carries no body.
            String url = String.format(APIConstance.POST_LIKE, postId);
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
