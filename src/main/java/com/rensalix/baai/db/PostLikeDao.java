/*
 * Looks up, lists and replaces PostLike records in Db's container, keyed by their ct value rather
 * than an id. Two likes saved with the same ct therefore replace each other, since savePostLike
 * deletes the record loadPostLike finds before storing.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Query;
import com.rensalix.baai.vo.PostLike;

import java.util.ArrayList;
import java.util.List;

public class PostLikeDao {
    private static final String TAG = PostLikeDao.class.getSimpleName();

    public PostLike loadPostLike(long ct) {
        Query q = Db.db().query();
        q.constrain(PostLike.class);
        q.descend("ct").constrain(ct);
        ObjectSet<PostLike> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    /**
     * Returns null, not an empty list, when no PostLike is stored.
     */
    public List<PostLike> postLikes() {
        Query q = Db.db().query();
        q.constrain(PostLike.class);
        List<PostLike> postLikes = new ArrayList<PostLike>();
        ObjectSet<PostLike> result = q.execute();
        if (result.isEmpty()) {
            postLikes = null;
        } else {
            postLikes.addAll(result);
        }
        return postLikes;
    }

    public void savePostLike(PostLike postLike) {
        PostLike old = loadPostLike(postLike.getCt());
        if (old != null) {
            Db.db().delete(old);
        }
        Log.e(TAG, "save cmt");
        Db.db().store(postLike);
    }
}
