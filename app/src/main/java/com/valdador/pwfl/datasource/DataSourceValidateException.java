package com.valdador.pwfl.datasource;

/**
 * A declaration its data source's validator refuses; the message says why.
 */
public class DataSourceValidateException extends RuntimeException {

    public DataSourceValidateException(String message) {
        super(message);
    }
}
