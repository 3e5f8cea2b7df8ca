/*
 * Fetches a user and returns the parsed User to the caller's Cmd.Cb. With a non-empty uId the
 * request goes to USER_DETAIL filled with that id. With a null or empty uId it goes to
 * UPDATE_USER_INFO instead. Request failures reach cb unless unAuth returns true for the status.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.User;

import org.apache.http.Header;

/**
 * 获取用户信息
 */
public class FetchUserCmd extends RoboCmd<User> {

    private static final String TAG = FetchUserCmd.class.getSimpleName();
    private Context context;
    private String uId;

    public FetchUserCmd(Context context,String uId) {
        super(context);
        this.context = context;
        this.uId = uId;
    }

    @Override
    public void exe(final Cb<User> cb) {
        // The initial empty value is replaced on both branches.
        String url="";
        // The null test runs first, so equals is never called on null; for example, uId null and
        // uId "" both take the else branch.
        if(! (uId==null)&&! uId.equals("")){
            url=String.format(APIConstance.USER_DETAIL, uId);
        }else{
            url=APIConstance.UPDATE_USER_INFO;
        }
        Net.client().get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                System.out.println("FFFFFFFFFFFFFFFFF+i"+i+"  "+s);
                if (!unAuth(i)) {
                    Log.e(TAG, "comment fail, " + s, throwable);
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Both handlers print the status and body to standard output before doing anything
                // else.
                System.out.println("FFFFFFFFFFFFFFFFF+i"+i+"  "+s);
                // The parsed user goes to cb unchecked; an exception goes to cb as the error.
                User user;
                try {
                    user=JsonUtils.parseUserFromStr(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.done(e, null);
                    return;
                }
                cb.done(null, user);

            }
        });
    }


}
