// Stand-in for db4o's com.db4o.ext.DatabaseClosedException (unchecked).
package com.db4o.ext;

public class DatabaseClosedException extends RuntimeException {
    public DatabaseClosedException() {
        super("database closed");
    }
}
