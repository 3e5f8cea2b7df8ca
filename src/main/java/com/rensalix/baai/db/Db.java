/*
 * Owns the app's one db4o container in a static field that every DAO reaches through db(). init
 * sets the file path and opens it; open, close, isOpen and the locked commit step share the class
 * lock, so the field is not swapped in the middle of one of them. commit hands the write to an
 * AsyncTask, while syncCommit commits on the calling thread.
 */
package com.rensalix.baai.db;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ext.DatabaseClosedException;
import com.rensalix.baai.vo.Post;

public class Db {
    private static final String TAG = Db.class.getSimpleName();

    private static ObjectContainer   db;
    private static String             path;

    public static void init(Application app) {
        path = app.getFilesDir().getPath() + "/baai.db";
        Log.i(TAG, "init db");
        open();
    }

    /**
     * Does nothing when a container is already open. If opening fails the error is only logged and
     * db stays null, so db() returns null afterwards.
     */
    synchronized public static void open() {
        if (db == null) {
            try{
                EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();

                // Class settings must be in the configuration before openFile; they make
                // activating or updating a Post cascade to the objects it references, such as its
                // user.
                initPostClass(configuration);
                db = Db4oEmbedded.openFile(configuration, path);
            }catch (Exception e){
                Log.e(TAG, "db lock: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Synchronized with close so a commit never interleaves with closing. A container already
     * closed, or cleared by close, is ignored.
     */
    synchronized private static void protectCommit() {
        try {
            if (db != null) {
                db.commit();
            }
        } catch (DatabaseClosedException ex) {
            Log.e(TAG, "db already closed, ignore " + ex.getMessage(), ex);
        }
    }

    public static void commit() {
        Log.i(TAG, "commit db");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // db is checked outside the lock and may be closed before protectCommit runs, so
                // protectCommit checks it again under the lock.
                if (db != null) {
                    protectCommit();
                }
                return null;
            }
        }.execute();
    }

    synchronized static public void close() {
        Log.i(TAG, "close db");
        if (db != null) {
            // Pending changes are committed before closing; setting db to null lets a later open
            // reopen the file.
            db.commit();
            db.close();
            db = null;
        }
    }

    /**
     * Runs on the caller's thread without the class lock; any exception is logged and swallowed.
     */
    public static void syncCommit() {
        if (db != null) {
            try {
                db.commit();
            } catch (Exception e) {
                Log.e(TAG, "SYNC COMMIT EXECP " + e.getMessage(), e);
            }
        }
    }

    synchronized static public boolean isOpen() {
        return db != null;
    }

    static public ObjectContainer db() {
        return db;
    }

    public static void cleanDb() {
        // A plain Object template matches every stored object, so this deletes all records; it
        // does not commit.
        ObjectSet result = db.queryByExample(new Object());
        while (result.hasNext()) {
            db.delete(result.next());
        }
    }

    private static void initPostClass(EmbeddedConfiguration configuration) {
        configuration.common().objectClass(Post.class).cascadeOnActivate(true);
        configuration.common().objectClass(Post.class).cascadeOnUpdate(true);
    }
}
