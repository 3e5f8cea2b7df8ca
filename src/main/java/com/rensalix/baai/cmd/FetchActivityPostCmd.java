/*
 * Fetches one page of posts for an activity id and passes the parsed list to the caller's Cmd.Cb.
 * exe sends the id, a fixed count and the optional since and until bounds as query parameters to
 * the ACTIVITY_POST URL, which also has the id filled into its path. A null from parsePostList
 * becomes a "parse error" exception for cb. Request failures reach cb unless unAuth returns true
 * for the status.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Post;

import java.util.List;

import org.apache.http.Header;

/**
 * 批量获取活动
 */
public class FetchActivityPostCmd extends RoboCmd<List<Post>> {

    private static final String TAG = FetchActivityPostCmd.class.getSimpleName();

    private String id;
    private long since;
    private long until;

    public FetchActivityPostCmd(Context context, String id, long since, long until) {
        super(context);
        this.id = id;
        this.since = since;
        this.until = until;
    }

    @Override
    public void exe(final Cb<List<Post>> cb) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        // The page size is fixed at 20 here, unlike CmtTimeLineCmd, which takes a count and
        // defaults it.
        requestParams.put("count", 20);
        // since and until are sent only when non-zero. With both at zero the request has no bound,
        // and only that case has its body cached below.
        if (since != 0) {
            requestParams.put("since", since);
        }
        if (until != 0) {
            requestParams.put("until", until);
        }
        String url = String.format(APIConstance.ACTIVITY_POST, id);
        Net.client().get(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (!unAuth(statusCode)) {
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                List<Post> posts = JsonUtils.parsePostList(s);
                if (posts == null) {
                    cb.done(new Exception("parse error"), null);
                } else {
                    // Only the first page, with neither bound set, is cached as raw JSON. The
                    // preferences name comes from BaAiCfg.setActivityPost with this activity's id.
                    if (since == 0 && until == 0) {
                       SharedPreferences pref =  getContext().getSharedPreferences(BaAiCfg.setActivityPost(id), Context.MODE_PRIVATE);
                        // commit writes synchronously, so the cached page is stored before cb.done
                        // runs on the next line.
                        pref.edit().putString("parseString", s).commit();
                    }
                    cb.done(null, posts);
                }
            }
        });
    }


}
