package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

/*收藏接口*/
public class SendFavoriteCmd extends RoboCmd<String> {

    private static final String TAG = SendFavoriteCmd.class.getSimpleName();
    private Context context;
    private String uId; //用户Id

    public SendFavoriteCmd(Context context, String uId) {
        super(context);
        this.context = context;
        this.uId = uId;
    }

    /**
     * Posts with no body; the user id is placed into the USER_FAVORITE pattern, so the request
     * targets that user.
     */
    @Override
    public void exe(final Cb<String> cb) {
        try {
            String url = String.format(APIConstance.USER_FAVORITE, uId);
            Net.client().post(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                    // Statuses that unAuth accepts stop here without calling cb; others pass the
                    // throwable and a null result.
                    if (!unAuth(statusCode)) {
                        System.out.println("FFFFFFFFFFFFFFFFFFFFFFFF+statusCode=" + statusCode + " " + responseString);
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                    System.out.println("SSSSSSSSSSSSSSSSSSSS+statusCode=" + statusCode + " " + responseString);
                    // The raw response text goes to cb unparsed.
                    cb.done(null, responseString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
