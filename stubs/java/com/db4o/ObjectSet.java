// Stand-in for db4o's com.db4o.ObjectSet: a snapshot list of the results that also iterates
// itself with hasNext()/next().
package com.db4o;

import java.util.Iterator;
import java.util.List;

public interface ObjectSet<T> extends List<T>, Iterator<T> {
}
