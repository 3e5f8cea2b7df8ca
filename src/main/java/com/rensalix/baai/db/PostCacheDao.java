/*
 * Looks up, lists and replaces PostCache records in Db's container by their id field.
 * savePostCache deletes the record loadPostCache finds before storing the new one, so a save with
 * a known id replaces the old entry; committing is left to Db.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Query;
import com.rensalix.baai.vo.PostCache;

import java.util.ArrayList;
import java.util.List;

public class PostCacheDao {

    private static final String TAG = PostCacheDao.class.getSimpleName();

    public PostCache loadPostCache(String id) {
        Query q = Db.db().query();
        q.constrain(PostCache.class);
        q.descend("id").constrain(id);
        ObjectSet<PostCache> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    /**
     * Returns null instead of an empty list when nothing is stored.
     */
    public List<PostCache> loadPostCaches() {
        Query q = Db.db().query();
        q.constrain(PostCache.class);
        List<PostCache> postCaches = new ArrayList<PostCache>();
        ObjectSet<PostCache> result = q.execute();
        if (result.isEmpty()) {
            postCaches = null;
        } else {
            postCaches.addAll(result);
        }
        return postCaches;
    }

    public void savePostCache(PostCache postCache) {
        PostCache old = loadPostCache(postCache.getId());
        if (old != null) {
            Db.db().delete(old);
        }
        Log.e(TAG, "save cmt");
        Db.db().store(postCache);
    }
}
