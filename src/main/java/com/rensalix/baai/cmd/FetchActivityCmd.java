/*
 * Fetches a list of activities and passes the parsed list to the caller's Cmd.Cb. It uses
 * FETCH_ACTIVITY when all is true and FETCH_RECOMMEND_ACTIVITY otherwise. For the full list, every
 * activity is saved through activityDao on an AsyncTask before cb runs from onPostExecute. For the
 * recommended list, the raw JSON is kept in the "remActivity" preferences under "parseString" and
 * cb runs at once. A body that fails to parse gives cb a "parse error" exception, and failure
 * statuses reach cb unless unAuth returns true for them.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Activity;

import java.util.List;

import org.apache.http.Header;

/**
 * 首页活動列表
 */
public class FetchActivityCmd extends RoboCmd<List<Activity>> {

    public static final int ACTIVITY_LOAD_SIZE = 25;
    private static final String TAG = FetchActivityCmd.class.getSimpleName();
    private ActivityDao activityDao = new ActivityDao();
    private boolean all;

    public FetchActivityCmd(Context context,boolean all) {
        super(context);
        this.all=all;
    }

    @Override
    public void exe(final Cb<List<Activity>> cb) {
        Net.client().get(all ? APIConstance.FETCH_ACTIVITY:APIConstance.FETCH_RECOMMEND_ACTIVITY, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "statusCode" + statusCode);
                if (!unAuth(statusCode)) {
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e(TAG, "onSuccess");
                List<Activity> activities = JsonUtils.parseActivityListFromStr(s);
                // A null from parseActivityListFromStr is the only parse failure checked here; an
                // empty list still counts as success.
                if (activities == null) {
                    cb.done(new Exception("parse error"), null);
                } else {
                    if(all) {
                        saveActivityList(cb, activities);
                    }else{
                        SharedPreferences pref = getContext().getSharedPreferences("remActivity", Context.MODE_PRIVATE);
                        // commit writes synchronously before cb is called, so anything reading
                        // remActivity after the callback sees this body.
                        pref.edit().putString("parseString", s).commit();
                        cb.done(null,activities);
                    }
                }
            }

            // It is declared inside the handler so it can reach the command's activityDao; the
            // outer cb is passed in explicitly.
            private void saveActivityList(final Cb<List<Activity>> cb, final List<Activity> activities) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        Log.e(TAG, "activities" + activities.size());
                        for (Activity item : activities) {
                            activityDao.saveActivity(item);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        cb.done(null, activities);
                    }
                }.execute();
            }
        });
    }
}
