/*
 * Searches users by keyword through a paged GET, parses the text body into User objects, saves
 * each one through UserDao on an AsyncTask worker thread, and only after that hands the list to
 * the callback. A 401 failure goes to RoboCmd.unAuth(int), which posts a NetEvent, and the
 * callback is not called. Any other failure passes the throwable to the callback with a null list.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.UserDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.User;

import java.util.List;

import org.apache.http.Header;

public class FetchUsersCmd extends RoboCmd<List<User>> {
    private static final String TAG = FetchUsersCmd.class.getSimpleName();
    private String keyWord;
    private int mPage;
    private UserDao  userDao = new UserDao();

    public FetchUsersCmd(Context con, String keyWord, int page) {
        super(con);
        this.keyWord = keyWord;
        this.mPage = page;
    }

    @Override
    public void exe(Cb<List<User>> cb) {
        RequestParams params = new RequestParams();
        params.put("q",keyWord);
        // A page of 0 leaves out the page parameter, so the server picks the page. Any other value
        // is sent as is; for example, 3 is sent as page=3.
        if (mPage != 0) {
            params.put("page", mPage);
        }
        // The page size is fixed at 20 and cannot be set through the constructor.
        params.put("size", 20);
        Net.client().get(APIConstance.SEARCH_USER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (unAuth(statusCode)) return;
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e(TAG, "responseString==" + responseString);
                final List<User> users = JsonUtils.parseUserListFromStr(responseString);
                Log.e(TAG, "users==" + users);
                saveUserList(cb, users);

            }
        });
    }

    /**
     * The saves run in doInBackground and the callback in onPostExecute, which AsyncTask runs
     * after doInBackground returns. So the caller gets the list only once every user has been
     * written.
     */
    private void saveUserList(final Cb<List<User>> cb, final List<User> users) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (User u : users) {
                    userDao.saveUser(u);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cb.done(null, users);
            }
        }.execute();

    }
}
