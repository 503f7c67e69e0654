package com.valdador.pwfl.database;

import com.google.common.base.Preconditions;

import java.util.Optional;

import javax.sql.DataSource;

/**
 * Holds the XPDL connection pool bound at startup.
 */
public class XpdlDataSourceFactory {

    private static volatile DataSource ds;

    public static void bindDataSource(DataSource dataSource) {
        Preconditions.checkNotNull(dataSource);
        Preconditions.checkState(ds == null);
        ds = dataSource;
    }

    public static Optional<DataSource> findDataSource() {
        return Optional.ofNullable(ds);
    }

    /** The bound data source, unbound: the web application's stop closes it, and a restart binds its own. */
    public static Optional<DataSource> unbindDataSource() {
        Optional<DataSource> bound = Optional.ofNullable(ds);
        ds = null;
        return bound;
    }
}
