package com.valdador.pwfl.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.springframework.util.Assert;

/**
 * OutputStream to Logger bridge. Logging stops once an email attachment header is encountered.
 */
public class LoggerOutputStream extends OutputStream {
    
    private Logger logger;
    
    private LoggerLevel level;

    /**
     * Internal buffer where data is stored.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
    /**
     * Once cleared, this is never set again, so nothing after an attachment header is logged for
     * the rest of the stream.
     */
    private boolean isLogSwitchOn; 
    
    public LoggerOutputStream(Logger logger) {
        this(logger, LoggerLevel.DEBUG);
    }
    
    public LoggerOutputStream(Logger logger, LoggerLevel level) {
        Assert.notNull(logger, "Logger must not be null");
        Assert.notNull(level, "Logger level must not be null"); 
        this.logger = logger;
        this.level = level;
        this.isLogSwitchOn = true;
    }
    
    /**
     * Write the data to the buffer and flush the buffer, if a line
     * separator is detected.
     *
     * @param b data to log.
     */
    @Override
    public void write(int b) throws IOException {
        // Line breaks are found byte by byte, so a multi-byte character is never split. For
        // "\r\n", the '\n' finds an empty buffer, which writeBuffer skips, so no blank line is
        // logged.
        char c = (char)b;
        if (c == '\n' || c == '\r') {
            // Write the current buffer
            writeBuffer();
        } else {
            buffer.write(b);
        }
    }

    /**
     * Write the contents of the buffer to the log.
     */
    private void writeBuffer() {
        try {
            if (isLogSwitchOn && buffer.size() > 0) {
            	level.log(logger, buffer.toString());
            	// The header line itself is logged before the switch turns off.
            	if (buffer.toString().contains("Content-Disposition: attachment")) {
            		isLogSwitchOn = false; // switch off for email attachments
            		level.log(logger, "... (debugging email attachements content is switched off)");
            	}
            }
        } finally {
            // The reset runs even when logging is off or throws. While off, bytes still collect
            // but are discarded at each line break.
            buffer.reset();
        }
    }

    /**
     * Writes out any remaining buffered output when the stream is closed.
     */
    @Override
    public void close() throws IOException {
    	// Logs a last line that has no line separator.
    	if (buffer.size() > 0) {
    		writeBuffer();
    	}
    	super.close();
    }
    
}
