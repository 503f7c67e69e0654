/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.valdador.pwfl.xpdl.table;

public class TableNotFoundException extends RuntimeException {

    public TableNotFoundException(String message) {
        super(message);
    }

}
