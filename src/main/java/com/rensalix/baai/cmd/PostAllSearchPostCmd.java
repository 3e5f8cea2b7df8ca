/*
 * Searches posts by keyword, with optional since and until bounds and a count that becomes 20 when
 * it is 0. A blank or whitespace-only body gives the callback an empty list; any other body is
 * parsed. A 401 failure posts a NetEvent through unAuth(int) and skips the callback. Any other
 * failure passes the throwable with a null list.
 */
package com.rensalix.baai.cmd;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PostAllSearchPostCmd extends RoboCmd<List<Post>> {
    private static final String TAG = PostAllSearchPostCmd.class.getSimpleName();
    private String keyWord;
    private int count;
    private long since;
    private long until;

    public PostAllSearchPostCmd(Context con, String keyWord, long since, long until, int count) {
        super(con);
        this.keyWord = keyWord;
        this.since = since;
        this.until = until;
        this.count = count;

    }

    @Override
    public void exe(final Cb<List<Post>> cb) {
        RequestParams params = new RequestParams();
        // Count 0 is sent as "20", and count 50 as "50". All values go out as strings.
        String paramCount =String.valueOf(count == 0?20:count);
        params.put("count", paramCount);
        params.put("q",keyWord);
        // A bound of 0 means there is no limit on that side, so the parameter is left out.
        if (since != 0) {
            params.put("since", String.valueOf(since));
        }
        if (until != 0) {
            params.put("until", String.valueOf(until));
        }

        Net.client().get(APIConstance.SEARCH_POST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (unAuth(statusCode)) return;
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list starts empty, so a blank body gives an empty list rather than null; the
                // parsed result replaces it otherwise.
                List<Post> posts = new ArrayList<Post>();
                if(!responseString.trim().isEmpty()){
                    posts = JsonUtils.parsePostList(responseString);
                }
                cb.done(null, posts);
            }

        });
    }
}
