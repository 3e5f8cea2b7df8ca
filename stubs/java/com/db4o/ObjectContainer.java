// Stand-in for db4o's com.db4o.ObjectContainer. Every method is thread-safe.
package com.db4o;

import com.db4o.query.Predicate;
import com.db4o.query.Query;

import java.util.Comparator;

public interface ObjectContainer {
    /** Adds the instance unless that very instance is already stored. */
    void store(Object obj);

    /** Removes that very instance; unknown objects are ignored. */
    void delete(Object obj);

    Query query();

    <T> ObjectSet<T> query(Class<T> clazz);

    /** Stored objects of the predicate's match parameter type that match, sorted by comparator. */
    <T> ObjectSet<T> query(Predicate<T> predicate, Comparator<T> comparator);

    /** Stored instances of the example's class (field values are not compared). */
    <T> ObjectSet<T> queryByExample(Object example);

    /** Nothing to write; throws DatabaseClosedException after close. */
    void commit();

    boolean close();
}
