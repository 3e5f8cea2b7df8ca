// Stand-in for db4o's com.db4o.Db4oEmbedded: containers are kept in memory, one object list per
// file path for the life of the process.
package com.db4o;

import com.db4o.config.CommonConfiguration;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.config.ObjectClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db4oEmbedded {
    private static final Map<String, List<Object>> FILES = new HashMap<String, List<Object>>();

    public static EmbeddedConfiguration newConfiguration() {
        return new Settings();
    }

    /**
     * Opening a path again sees the objects stored under it before.
     */
    public static ObjectContainer openFile(EmbeddedConfiguration configuration, String path) {
        // The configuration goes unread, and an already open path gets another container on the
        // same list, where db4o refuses a second open.
        synchronized (FILES) {
            List<Object> objects = FILES.get(path);
            if (objects == null) {
                objects = new ArrayList<Object>();
                FILES.put(path, objects);
            }
            return new MemoryContainer(objects);
        }
    }

    /**
     * Settings are accepted and ignored: objects are kept by reference, so cascading has no
     * meaning here.
     */
    private static class Settings implements EmbeddedConfiguration, CommonConfiguration, ObjectClass {
        public CommonConfiguration common() {
            return this;
        }

        public ObjectClass objectClass(Object clazz) {
            return this;
        }

        public void cascadeOnActivate(boolean flag) {
        }

        public void cascadeOnUpdate(boolean flag) {
        }
    }
}
