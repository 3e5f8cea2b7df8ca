/*
 * Keeps a single Config object in Db's container: load returns the first stored one, and save
 * deletes what load returns before storing the given Config.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.rensalix.baai.vo.Config;

public class ConfigDao {


    private static final String TAG = ConfigDao.class.getSimpleName();

    /**
     * Never returns null: a closed database and an empty store both yield a fresh, unstored
     * Config.
     */
    public Config load() {
        ObjectContainer db = Db.db();
        if (db == null) {
            return new Config();
        } else {
            ObjectSet<Config> result = db.query(Config.class);
            return result.isEmpty() ? new Config() : result.next();
        }
    }

    public void save(Config conf) {
        Config old = load();
        if (old != null) {
            Db.db().delete(old);
            Log.e(TAG, "has old config");
        }
        Log.e(TAG, "save config");
        Db.db().store(conf);
    }
}
