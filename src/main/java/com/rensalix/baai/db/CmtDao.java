/*
 * Looks up, lists and replaces Cmt records in Db's container by their id field. saveCmt deletes
 * the stored copy found by loadCmt before storing the new one, so a save replaces the earlier
 * record; committing is left to Db.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Query;
import com.rensalix.baai.vo.Cmt;

import java.util.ArrayList;
import java.util.List;

public class CmtDao {

    private static final String TAG = CmtDao.class.getSimpleName();

    public Cmt loadCmt(String id) {
        Query q = Db.db().query();
        q.constrain(Cmt.class);
        q.descend("id").constrain(id);
        ObjectSet<Cmt> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    /**
     * Returns null, not an empty list, when no Cmt is stored.
     */
    public List<Cmt> loadCmts() {
        Query q = Db.db().query();
        q.constrain(Cmt.class);
        List<Cmt> cmts = new ArrayList<Cmt>();
        ObjectSet<Cmt> result = q.execute();
        if (result.isEmpty()) {
            cmts = null;
        } else {
            cmts.addAll(result);
        }
        return cmts;
    }

    public void saveCmt(Cmt cmt) {
        Cmt old = loadCmt(cmt.getId());
        if (old != null) {
            Db.db().delete(old);
        }
        Log.e(TAG, "save cmt");
        Db.db().store(cmt);
    }
}
