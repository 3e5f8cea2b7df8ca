// Stand-in for db4o's com.db4o.config.EmbeddedConfiguration.
package com.db4o.config;

public interface EmbeddedConfiguration {
    CommonConfiguration common();
}
