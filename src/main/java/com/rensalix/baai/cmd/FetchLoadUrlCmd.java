/*
 * Fetches the GET_SHARE_URL endpoint, parses the body into a Load, saves it through a new LoadDao
 * and then returns it to the caller's Cmd.Cb. Each exe makes exactly one cb.done call on every
 * path except a failure that unAuth accepts, where cb is not called. Parsing and saving run inside
 * onSuccess itself, not on a background task as FetchActivityCmd does.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.LoadDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Load;

import org.apache.http.Header;

/**
 * 获取分享链接
 */
public class FetchLoadUrlCmd extends RoboCmd<Load> {


    private static final String TAG = FetchLoadUrlCmd.class.getSimpleName();
    private Context context;


    public FetchLoadUrlCmd(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void exe(final Cb<Load> cb) {

        Net.client().get(APIConstance.GET_SHARE_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                if (!unAuth(i)) {
                    Log.e(TAG, "comment fail, " + s, throwable);
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // An empty body is an error for cb.
                if (s.isEmpty()) {
                    // This check runs before parsing, so an empty body never reaches parseLoad or
                    // LoadDao.
                    cb.done(new Exception("empty body"), null);
                    return;
                }
                Load load;
                try {
                    Log.e(TAG, "responseString" + s);
                    // The parsed Load is saved before cb receives it. Any exception in
                    // parsing or saving is printed and goes to cb as the error.
                    load = JsonUtils.parseLoad(s);
                    // Because the save comes before cb.done, a save that throws means cb gets the
                    // error and not the parsed Load.
                    new LoadDao().save(load);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.done(e, null);
                    return;
                }
                // This line is reached only when both parse and save succeed.
                cb.done(null, load);
            }
        });
    }
}
