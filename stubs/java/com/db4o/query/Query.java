// Stand-in for db4o's com.db4o.query.Query (SODA).
package com.db4o.query;

import com.db4o.ObjectSet;

public interface Query {
    /**
     * A Class keeps instances of it; any other value must equal the value at this node, numbers
     * being compared by value. All constraints of a query hold together.
     */
    Constraint constrain(Object constraint);

    /** The declared field of that name, looked up through the superclasses too. */
    Query descend(String fieldName);

    <T> ObjectSet<T> execute();

    /** Sorts the results by the value at this node, largest first. */
    Query orderDescending();
}
