// Stand-in for db4o's com.db4o.query.Predicate (native queries).
package com.db4o.query;

public abstract class Predicate<T> {
    public abstract boolean match(T candidate);
}
