/*
 * Fetches the likes of one post, paged by since and until, with a count that becomes 20 when it is
 * 0. Each parsed like is saved through PostLikeDao on an AsyncTask before the same list goes to
 * the callback. A blank body leaves the list null, and the callback then gets null with no error
 * once the empty background task ends. A 401 failure posts a NetEvent and skips the callback.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.PostLikeDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.PostLike;

import java.util.List;

import org.apache.http.Header;

public class PostLikeTimeLineCmd extends RoboCmd<List<PostLike>> {
    private static final String TAG = PostLikeTimeLineCmd.class.getSimpleName();
    private int count;
    private long since;
    private long until;
    private PostLikeDao postLikeDao = new PostLikeDao();
    private String pid;

    public PostLikeTimeLineCmd(Context con,  String pid, long since, long until, int count) {
        super(con);
        this.pid = pid;
        this.since = since;
        this.until = until;
        this.count = count;

    }

    @Override
    public void exe(final Cb<List<PostLike>> cb) {
        RequestParams params = new RequestParams();
        if (since != 0) {
            params.put("since", String.valueOf(since));
        }
        if (until != 0) {
            params.put("until", String.valueOf(until));
        }
        params.put("count", String.valueOf(count == 0?20:count));
        // The post id is put into the POST_LIKE template with String.format.
        String url = String.format(APIConstance.POST_LIKE,pid);
        Net.client().get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Status and body are logged before the 401 check, so 401 failures are logged too.
                Log.e(TAG, "FFFFFFFFFFFFFFFFFFFFFFFFF======" + statusCode + "  " + responseString  );
                if (unAuth(statusCode)) return;
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e(TAG, "SSSSSSSSSSSSSSSSSSSSSSSSSS=====" + statusCode + " " + responseString  );
                // Here null, not an empty list, stands for a blank body.
                List<PostLike> postLikes = null;
                if(!responseString.trim().isEmpty()){
                    postLikes = JsonUtils.parsePostLikeList(responseString);
                }

                savePostLikeList(cb, postLikes);
            }
        });
    }

    /**
     * doInBackground returns early on null, so nothing is saved. onPostExecute runs once saving
     * has ended, so the callback always sees a list that is already stored, or null.
     */
    private void savePostLikeList(final Cb<List<PostLike>> cb, final List<PostLike> postLikes) {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                if (postLikes == null) {
                    return null;
                }
                for (PostLike l : postLikes) {
                    postLikeDao.savePostLike(l);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cb.done(null, postLikes);
            }
        }.execute();
    }

}
