/*
 * Loads one page of comments for the post id pid, stores each one locally, then passes the list to
 * the caller's Cmd.Cb. exe builds the query and sends a GET to the POST_CMT URL filled with pid.
 * On success saveCmtList writes every Cmt through cmtDao on an AsyncTask and calls cb.done from
 * onPostExecute, so the callback runs only after all saves finish. On failure cb gets the
 * throwable, unless unAuth returns true for the status, in which case cb is never called.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.CmtDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Cmt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 活动内容评论列表
 */
public class CmtTimeLineCmd extends RoboCmd<List<Cmt>> {
    /**
     * Each command gets its own CmtDao, which saveCmtList uses from the background thread.
     */
    private CmtDao cmtDao = new CmtDao();
    private String pid;
    private long since;
    private long until;
    private int count;

    public CmtTimeLineCmd(Context context, String pid, long since, long until, int count) {
        super(context);
        this.pid = pid;
        this.since = since;
        this.until = until;
        this.count = count;
    }


    @Override
    public void exe(final Cb<List<Cmt>> cb) {
        RequestParams requestParams = new RequestParams();
        // Zero means unset, so since and until are sent only when non-zero.
        if (since != 0) {
            requestParams.put("since", String.valueOf(since));
        }
        if (until != 0) {
            requestParams.put("until", String.valueOf(until));
        }
        // A count of 0 falls back to 20; for example, count 0 sends count=20 and count 50 sends
        // 50.
        requestParams.put("count", String.valueOf(count == 0 ? 20 : count));
        String url = String.format(APIConstance.POST_CMT, pid);
        Net.client().get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                System.out.println("FFFFFFFFFFFFFF statusCode=:" + statusCode + "   =" + s);
                if (!unAuth(statusCode)) {
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                System.out.println("SSSSSSSSSSSSSSSSSS statusCode=:" + i + "   =" + s);
                List<Cmt> cmts = new ArrayList<>();
                // A blank body skips parsing and leaves an empty list, which still goes through
                // saveCmtList, so cb gets an empty list rather than null.
                if (!s.trim().isEmpty()) {
                    cmts = JsonUtils.parseCmtList(s);
                }
                saveCmtList(cb, cmts);
            }
        });
    }

    private void saveCmtList(final Cb<List<Cmt>> cb, final List<Cmt> cmts) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (Cmt item : cmts) {
                    cmtDao.saveCmt(item);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cb.done(null, cmts);
            }
        }.execute();
    }
}
