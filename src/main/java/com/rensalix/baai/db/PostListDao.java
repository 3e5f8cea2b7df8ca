/*
 * Keeps a single PostList object in Db's container: load never returns null, falling back to a
 * fresh PostList when the database is closed or empty, and save deletes what load returns before
 * storing the new one.
 */
package com.rensalix.baai.db;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.rensalix.baai.vo.PostList;

public class PostListDao {
    private static final String TAG = PostListDao.class.getSimpleName();

    public PostList load() {
        ObjectContainer db = Db.db();
        if (db == null) {
            return new PostList();
        } else {
            ObjectSet<PostList> result = db.query(PostList.class);
            return result.isEmpty() ? new PostList() : result.next();
        }
    }

    public void save(PostList postList) {
        PostList old = load();
        if (old != null) {
            Db.db().delete(old);
        }
        Db.db().store(postList);
    }
}
