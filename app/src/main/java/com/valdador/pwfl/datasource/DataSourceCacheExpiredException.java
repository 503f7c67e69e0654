package com.valdador.pwfl.datasource;

/**
 * A temporary data source is asked for after it was removed or never made.
 */
public class DataSourceCacheExpiredException extends RuntimeException {

    public DataSourceCacheExpiredException(String message) {
        super(message);
    }
}
