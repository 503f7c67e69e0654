/*
 * A cached file as an opened stream, with its name and length.
 */
package com.valdador.pwfl.cache;

import java.io.InputStream;

public interface TempFileStream {
    InputStream getOpenedInputStream();
    String getFileName();
    long getLength();
}
