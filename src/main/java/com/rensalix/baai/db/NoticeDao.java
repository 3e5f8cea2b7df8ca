/*
 * Stores and queries Notice records in Db's container, by id for single records and by their ct
 * value for ranged pages. saveNotice deletes the record loadNotice finds before storing the new
 * one.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Constraint;
import com.db4o.query.Query;
import com.rensalix.baai.vo.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao {

    private static final String TAG = NoticeDao.class.getSimpleName();

    public Notice loadNotice(String nId) {
        Query q = Db.db().query();
        q.constrain(Notice.class);
        q.descend("id").constrain(nId);
        ObjectSet<Notice> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    /**
     * A since or until of 0 means no bound on that side, and both bounds are exclusive: since 100
     * with until 200 keeps ct strictly between them. Results run newest ct first; limit 0 means no
     * cap, otherwise 50 matches with limit 20 keep the 20 newest. An empty result is returned as
     * null.
     */
    public List<Notice> loadNotices(long since, long until, int limit, int type) {
        Query q = Db.db().query();
        q.constrain(Notice.class);

        Constraint untilCons = null;
        if (until != 0) {
            // descend().constrain() attaches the constraint to the query at once; the kept handle
            // lets the both-bounds branch join it with since.
            untilCons = q.descend("ct").constrain(until).smaller();
        }
        if (since != 0 && until != 0) {
            q.descend("ct").constrain(since).greater().and(untilCons);
        } else if (since != 0) {
            q.descend("ct").constrain(since).greater();
        } else if (until != 0) {
            Log.e(TAG, "LOAD UNTIL " + until);
            q.descend("ct").constrain(until).smaller();
        }

        q.descend("ct").orderDescending();

        List<Notice> notices = new ArrayList<Notice>();
        List<Notice> result = new ArrayList<Notice>();
        boolean isLimit = limit != 0;
        ObjectSet<Notice> msgSet = q.execute();
        if (isLimit) {
            if(msgSet.size() <= limit) {
                result.addAll(msgSet);
            } else {
                result.addAll(msgSet.subList(0, limit));
            }
        } else {
            result.addAll(msgSet);
        }
        Log.e(TAG, "LOAD COUNT " + result.size());
        if (result.isEmpty()) {
            notices = null;
        } else {
            notices.addAll(result);
        }
        return notices;
    }

    public void saveNotice(Notice notice) {
        Notice latest = loadNotice(notice.getId());
        if (latest != null) {
            Db.db().delete(latest);
        }
        Log.e(TAG, "save notice");
        Db.db().store(notice);
    }
}
