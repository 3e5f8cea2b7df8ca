// Stand-in for db4o's embedded object container: the objects themselves, held in a list shared
// by every container opened on the same path (see Db4oEmbedded).
package com.db4o;

import com.db4o.ext.DatabaseClosedException;
import com.db4o.query.Constraint;
import com.db4o.query.Predicate;
import com.db4o.query.Query;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The shared list is also the lock. Queries filter a copy taken under the lock and return the
 * stored instances themselves.
 */
final class MemoryContainer implements ObjectContainer {
    private static final Object MISSING = new Object();

    private final List<Object> objects;
    private volatile boolean closed;

    MemoryContainer(List<Object> objects) {
        this.objects = objects;
    }

    public void store(Object obj) {
        synchronized (objects) {
            checkOpen();
            // An object is kept once, by identity. Storing it again changes nothing here, since
            // the list already holds the live instance, whereas db4o would write its current field
            // values.
            if (indexOf(obj) < 0) {
                objects.add(obj);
            }
        }
    }

    public void delete(Object obj) {
        synchronized (objects) {
            checkOpen();
            int i = indexOf(obj);
            if (i >= 0) {
                objects.remove(i);
            }
        }
    }

    public Query query() {
        checkOpen();
        return new SodaQuery(this, null, new ArrayList<String>());
    }

    public <T> ObjectSet<T> query(Class<T> clazz) {
        Query q = query();
        q.constrain(clazz);
        return q.execute();
    }

    @SuppressWarnings("unchecked")
    public <T> ObjectSet<T> query(Predicate<T> predicate, Comparator<T> comparator) {
        Class<?> extent = Object.class;
        for (Method m : predicate.getClass().getMethods()) {
            if (m.getName().equals("match") && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] != Object.class) {
                extent = m.getParameterTypes()[0];
            }
        }
        List<T> hits = new ArrayList<T>();
        for (Object o : all()) {
            if (extent.isInstance(o) && predicate.match((T) o)) {
                hits.add((T) o);
            }
        }
        Collections.sort(hits, comparator);
        return new Snapshot<T>(hits);
    }

    @SuppressWarnings("unchecked")
    public <T> ObjectSet<T> queryByExample(Object example) {
        // Returns every stored object of the example's class and ignores the example's field
        // values, which db4o's query by example uses as constraints.
        return (ObjectSet<T>) query(example.getClass());
    }

    public void commit() {
        // Nothing is written, since objects live only in the list; db4o commits its transaction
        // here.
        checkOpen();
    }

    public boolean close() {
        closed = true;
        return true;
    }

    private void checkOpen() {
        if (closed) {
            throw new DatabaseClosedException();
        }
    }

    private int indexOf(Object obj) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }

    private List<Object> all() {
        synchronized (objects) {
            checkOpen();
            return new ArrayList<Object>(objects);
        }
    }

    /** The value at path (declared fields, superclasses included), or MISSING. */
    static Object read(Object obj, List<String> path) {
        for (String name : path) {
            Field field = null;
            for (Class<?> c = obj == null ? null : obj.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (field == null) {
                return MISSING;
            }
            try {
                field.setAccessible(true);
                obj = field.get(obj);
            } catch (IllegalAccessException e) {
                return MISSING;
            }
        }
        return obj;
    }

    /** Numbers by value (long against Long included), anything else as Comparable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static final class Snapshot<T> extends ArrayList<T> implements ObjectSet<T> {
        private int next;

        Snapshot(Collection<? extends T> items) {
            super(items);
        }

        public boolean hasNext() {
            return next < size();
        }

        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return get(next++);
        }
    }

    /** One node of a SODA query; the root holds the constraints and the order of the whole query. */
    static final class SodaQuery implements Query {
        private final MemoryContainer container;
        private final SodaQuery root;
        private final List<String> path;
        private final List<Check> checks = new ArrayList<Check>();
        private List<String> orderPath;

        SodaQuery(MemoryContainer container, SodaQuery root, List<String> path) {
            this.container = container;
            this.root = root == null ? this : root;
            this.path = path;
        }

        public Constraint constrain(Object constraint) {
            Check check = new Check(path, constraint);
            root.checks.add(check);
            return check;
        }

        public Query descend(String fieldName) {
            List<String> sub = new ArrayList<String>(path);
            sub.add(fieldName);
            return new SodaQuery(container, root, sub);
        }

        public Query orderDescending() {
            // Only one ordering is kept per query, and a later call replaces an earlier one, while
            // db4o applies several orderings in turn.
            root.orderPath = path;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ObjectSet<T> execute() {
            List<Object> hits = new ArrayList<Object>();
            for (Object o : container.all()) {
                boolean ok = true;
                for (Check check : root.checks) {
                    ok = ok && check.matches(o);
                }
                if (ok) {
                    hits.add(o);
                }
            }
            final List<String> order = root.orderPath;
            if (order != null) {
                // Largest first; objects without a value go last.
                Collections.sort(hits, new Comparator<Object>() {
                    public int compare(Object o1, Object o2) {
                        Object a = read(o1, order);
                        Object b = read(o2, order);
                        boolean noA = a == null || a == MISSING;
                        boolean noB = b == null || b == MISSING;
                        if (noA || noB) {
                            return noA == noB ? 0 : (noA ? 1 : -1);
                        }
                        return MemoryContainer.compare(b, a);
                    }
                });
            }
            return new Snapshot<T>((List<T>) (List<?>) hits);
        }
    }

    static final class Check implements Constraint {
        private final List<String> path;
        private final Object value;
        private int sign;   // 0 equal, 1 greater, -1 smaller

        Check(List<String> path, Object value) {
            this.path = path;
            this.value = value;
        }

        public Constraint greater() {
            sign = 1;
            return this;
        }

        public Constraint smaller() {
            sign = -1;
            return this;
        }

        public Constraint and(Constraint with) {
            // Ignores its argument. Every Check sits on the root and all must hold, so constraints
            // end up joined with AND anyway, as db4o's and would join these two.
            return this;
        }

        boolean matches(Object obj) {
            Object v = read(obj, path);
            if (v == MISSING) {
                return false;
            }
            if (value instanceof Class) {
                return ((Class<?>) value).isInstance(v);
            }
            if (v == null || value == null) {
                return sign == 0 && v == value;
            }
            if (sign == 0) {
                return v instanceof Number && value instanceof Number ? compare(v, value) == 0 : v.equals(value);
            }
            return Integer.signum(compare(v, value)) == sign;
        }
    }
}
