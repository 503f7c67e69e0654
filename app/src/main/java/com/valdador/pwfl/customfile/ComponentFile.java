package com.valdador.pwfl.customfile;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file handed to a component as a parameter value.
 */
public interface ComponentFile {

    String getName();

    InputStream openInputStream() throws IOException;
}
