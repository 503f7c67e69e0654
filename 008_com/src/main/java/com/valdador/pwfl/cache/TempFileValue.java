/*
 * A cached file held as a string, with its name and length.
 */
package com.valdador.pwfl.cache;

public interface TempFileValue {
    String getValue();
    String getFileName();
    long length();
}
