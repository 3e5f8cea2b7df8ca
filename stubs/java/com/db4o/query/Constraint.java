// Stand-in for db4o's com.db4o.query.Constraint.
package com.db4o.query;

public interface Constraint {
    /** Turns the constraint into a strict "greater than". */
    Constraint greater();

    /** Turns the constraint into a strict "smaller than". */
    Constraint smaller();

    /** Every constraint of a query already holds together, so this only returns this one. */
    Constraint and(Constraint with);
}
