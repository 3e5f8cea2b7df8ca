/*
 * Loads a page of posts, either from the main feed when no uid is given or from one user's page.
 * Paging uses since and until, and the count becomes 20 when it is 0. For a user's first page with
 * a non-blank body, the raw response is stored in PostCacheDao under the uid, replacing any
 * earlier copy. Main-feed posts are saved through PostDao on an AsyncTask before the callback.
 * User-page posts go straight to the callback and are not saved as posts. A 401 failure posts a
 * NetEvent and skips the callback.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.PostCacheDao;
import com.rensalix.baai.db.PostDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.PostCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PostTimeLineCmd extends RoboCmd<List<Post>> {
    private static final String TAG = PostTimeLineCmd.class.getSimpleName();

    private int count;
    private long since;
    private long until;

    private String uid;

    public PostTimeLineCmd(Context con, String uid, long since, long until, int count) {
        super(con);
        this.uid = uid;
        this.since = since;
        this.until = until;
        this.count = count;
    }

    @Override
    public void exe(final Cb<List<Post>> cb) {
        RequestParams params = new RequestParams();
        String paramCount = String.valueOf(count == 0 ? 20 : count);
        params.put("count", paramCount);
        if (since != 0) {
            params.put("since", String.valueOf(since));
        }
        if (until != 0) {
            params.put("until", String.valueOf(until));
        }
        String url;
        // A null or empty uid selects the main feed. Otherwise the uid is put into the
        // USER_PAGE_POST template.
        if (uid == null || uid.length() == 0) {
            url = APIConstance.MAIN_PAGE_POST;
        } else {
            url = String.format(APIConstance.USER_PAGE_POST, uid);

        }
        Net.client().get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (unAuth(statusCode)) return;
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<Post> posts = new ArrayList<Post>();
                if (!responseString.trim().isEmpty()) {
                    // Only a user's first page is cached. For example, since=0 with until=0 writes
                    // the cache, while since=1500 leaves the earlier cache as it was.
                    if (uid != null && uid.length() != 0 && since == 0l && until == 0l) {
                        PostCacheDao postCacheDao = new PostCacheDao();
                        // The existing row is loaded so that saving updates it; if none exists a
                        // new PostCache is made. The id and body are set in both cases.
                        PostCache postCache = postCacheDao.loadPostCache(uid);
                        if (postCache == null) {
                            postCache = new PostCache();
                        }
                        postCache.setId(uid);
                        postCache.setPostStr(responseString);
                        postCacheDao.savePostCache(postCache);

                    }
                    posts = JsonUtils.parsePostList(responseString);
                }
                // This uses the same rule as the URL choice: a null or "" uid means the main feed.
                // A blank main-feed body sends an empty list through the task, so nothing is
                // saved.
                if (uid == null || uid.equals("")) {
                    savePostList(cb, posts);
                } else {
                    cb.done(null, posts);
                }
            }

            // A new PostDao is made on each run and used only on the worker thread. The callback
            // waits in onPostExecute until every post is saved.
            private void savePostList(final Cb<List<Post>> cb, final List<Post> posts) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        Log.e(TAG, "posts" + posts.size());
                        PostDao postDao = new PostDao();
                        for (Post s : posts) {
                            postDao.save(s);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        cb.done(null, posts);
                    }

                }.execute();
            }
        });
    }
}
