// Stand-in for db4o's com.db4o.config.CommonConfiguration.
package com.db4o.config;

public interface CommonConfiguration {
    ObjectClass objectClass(Object clazz);
}
