package com.valdador.pwfl.database;

import com.google.common.base.Preconditions;

import java.util.Optional;

import javax.sql.DataSource;

public class DataSourceFactory {

    private static volatile DataSource ds;

    public static void bindDataSource(DataSource dataSource) {
        Preconditions.checkNotNull(dataSource);
        // Binding is allowed once; a second call throws IllegalStateException.
        Preconditions.checkState(ds == null);
        ds = dataSource;
    }

    public static DataSource getDataSource() {
        // Throws IllegalStateException until bindDataSource has been called.
        Preconditions.checkState(ds != null, "No binded datasource found");
        return ds;
    }

    public static Optional<DataSource> findDataSource() {
        return Optional.ofNullable(ds);
    }
}
