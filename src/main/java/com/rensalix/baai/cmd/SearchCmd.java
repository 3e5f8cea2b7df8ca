/*
 * Sends a keyword search and returns the parsed Search result. A parse result of null goes to the
 * callback together with a "no result" exception. A 401 failure posts a NetEvent and skips the
 * callback; any other failure passes the throwable with a null result.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Search;

import org.apache.http.Header;

public class SearchCmd extends RoboCmd<Search> {
    private static final String TAG = SearchCmd.class.getSimpleName();
    private String search_keyword;

    public SearchCmd(Context con, String search_keyword) {
        super(con);
        this.search_keyword = search_keyword;

    }

    @Override
    public void exe(final Cb<Search> cb) {
        RequestParams params = new RequestParams();
        // Only the keyword is sent; this request takes no paging or count.
        params.put("q",search_keyword);
        Net.client().get(APIConstance.SEARCH,params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (unAuth(statusCode)) return;
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Search search  = JsonUtils.parseSearchFromStr(responseString);
                Log.e(TAG,"search=="+search);
                if(search==null){
                    // search is null on this branch, so the callback gets the error with a null
                    // result.
                    cb.done(new Exception("no result"), search);
                } else {
                    cb.done(null, search);
                }
            }
        });
    }
}
