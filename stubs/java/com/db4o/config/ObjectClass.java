// Stand-in for db4o's com.db4o.config.ObjectClass.
package com.db4o.config;

public interface ObjectClass {
    void cascadeOnActivate(boolean flag);

    void cascadeOnUpdate(boolean flag);
}
