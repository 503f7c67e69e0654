/*
 * Callback contract that lets a caller write content into a stream it is handed.
 */
package com.valdador.pwfl.administration.scheduledtask.file;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamConsumer {

	void writeToStream(OutputStream outputStream) throws IOException;
}
