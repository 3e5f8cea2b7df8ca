/*
 * Fetches one page of up to 20 notices from one of four endpoints, chosen by type and bounded by
 * since and until. The first page, where both bounds are 0, is also written raw into
 * SharedPreferences, under a file name BaAiCfg derives from the type. The body is then parsed
 * according to the type. For type 3 the parsed notices are also saved through NoticeDao on a
 * background task, and the callback does not wait for it. A parse result of null reaches the
 * callback as an error.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.NoticeDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Notice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyNoticeCmd extends RoboCmd<List<Notice>> {
    private static final String TAG = MyNoticeCmd.class.getSimpleName();
    /**
     * These are the switch cases in exe. Any other type value, 3 included, selects the attention-me
     * endpoint.
     */
    public static final int BA_TYPE = 0;
    public static final int AI_TYPE = 1;
    public static final int NOTICE_TYPE = 2;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The type is read when exe runs, not when the command is built. Calling setType before exe
     * therefore changes the endpoint, the cache file and the parse mode together.
     */
    int type;


    /**
     * Both bounds are always sent, even when 0, and both being 0 marks the first page.
     */
    private long mSince;
    private long mUntil;
    private NoticeDao noticeDao = new NoticeDao();

    public MyNoticeCmd(Context con, int type, long since, long until) {
        super(con);
        this.type = type;

        mSince = since;
        mUntil = until;
    }

    @Override
    public void exe(final Cb<List<Notice>> cb) {
        String url;
        // For example, type 2 selects NOTICE_MY_ATTENTION, while type 3 or -1 falls to the
        // default, NOTICE_ATTENTION_ME.
        switch (type){
            case BA_TYPE:
                url = APIConstance.NOTICE_CMT;
                break;
            case AI_TYPE:
                url = APIConstance.NOTICE_LIKE;
                break;
            case NOTICE_TYPE:
                url = APIConstance.NOTICE_MY_ATTENTION;
                break;
            default:
                url = APIConstance.NOTICE_ATTENTION_ME;
                break;
        }
        RequestParams params = new RequestParams();
        params.put("since",mSince);
        params.put("until",mUntil);
        params.put("count",20);
        Net.client().get(url, params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (unAuth(throwable)) return;
                Log.e(TAG, "url"+url+"    responseString"+responseString, throwable);
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e(TAG,"url"+url+"   response " +responseString);
                // An empty body means no notices: the callback gets an empty list, and nothing is
                // cached.
                if(responseString.isEmpty()) {
                    cb.done(null, new ArrayList<Notice>());
                    return;
                }
                // cache the first page
                if(mSince == 0l && mUntil == 0l) {
                    // Mode 0 is Context.MODE_PRIVATE. commit writes on the current thread and
                    // replaces the cached first page for this type.
                    SharedPreferences prefs = getContext().getSharedPreferences(BaAiCfg.setNoticeType(type), 0);
                    prefs.edit().putString("parseString",responseString).commit();
                }

                List<Notice> noticeList = JsonUtils.parseNoticeList(responseString,type);
                // Type 3 is the only type whose notices are also saved to the database. The save
                // starts just before the callback runs and carries on alongside it.
                if(type == 3 && noticeList != null){
                    saveNoticeList(noticeList);
                }
                if(noticeList==null){
                    cb.done(new Exception("parse com error"), null);
                } else {
                    cb.done(null, noticeList);
                }
            }

            // onPostExecute is empty, so nothing is told when the saves finish.
            private void saveNoticeList(final List<Notice> noticeList) {
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        for(Notice s : noticeList) {
                            noticeDao.saveNotice(s);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                    }
                }.execute();
            }
        });
    }
}
