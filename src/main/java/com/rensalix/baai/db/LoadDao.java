/*
 * Keeps a single Load object in Db's container: load returns the first stored one, or a fresh Load
 * when the database is closed or empty, so it never returns null, and save deletes that result
 * before storing the new object.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.rensalix.baai.vo.Load;

public class LoadDao {
    private static final String TAG = LoadDao.class.getSimpleName();

    public Load load(){
        ObjectContainer db = Db.db();
        if (db == null) {
            return new Load();
        } else {
            ObjectSet<Load> result = db.query(Load.class);
            return result.isEmpty() ? new Load() : result.next();
        }
    }

    public void save(Load load){
        Load old = load();
        if (old != null) {
            Db.db().delete(old);
            Log.e(TAG, "has old config");
        }
        Log.e(TAG, "save config");
        Db.db().store(load);
    }
}
