/*
 * Fetches one activity by id from the ACTIVITY_DETAIL URL and returns the parsed Activity to the
 * caller's Cmd.Cb. The RequestParams sent are empty, so only the id in the URL path selects the
 * activity. A null from parseActivityFromStr becomes a "parse error" exception. A failed request
 * passes its throwable to cb unless unAuth returns true for the status, in which case cb is not
 * called.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Activity;

import org.apache.http.Header;

/**
 * 获取活动详情
 */
public class FetchDetailActivityCmd extends RoboCmd<Activity> {

    private static final String TAG = FetchDetailActivityCmd.class.getSimpleName();

    private String id;

    public FetchDetailActivityCmd(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public void exe(final Cb<Activity> cb) {
        // The id is logged at error level before each request.
        Log.e(TAG, "id: " + id);
        RequestParams requestParams = new RequestParams();
        String url = String.format(APIConstance.ACTIVITY_DETAIL, id);
        Net.client().get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (!unAuth(i)) {
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Activity activity = JsonUtils.parseActivityFromStr(s);
                if (activity == null) {
                    cb.done(new Exception("parse error"), null);
                } else {
                    cb.done(null, activity);
                }
            }
        });
    }


}
