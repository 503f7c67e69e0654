/*
 * Pairs a file name with a source that opens a new InputStream on demand, so content is read only
 * when openInputStream is called. The File constructor wraps the file in an anonymous source that
 * opens a new FileInputStream on every call, and openInputStream always delegates to whichever
 * source is set now. Each returned stream is not kept here, so the caller has to close it.
 */
package com.valdador.pwfl.administration.scheduledtask.info.parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

public class ComponentFileCandidate {
    private String fileName;
    private InputStreamSource inputStreamSource;

    public ComponentFileCandidate(String fileName, final File file) {
        // SneakyThrows lets FileNotFoundException leave openInputStream unchecked, because the
        // interface method declares no checked exception; a missing file is therefore only
        // reported when a stream is opened, not when the candidate is built.
        this(fileName, new InputStreamSource() {
            @Override
            @SneakyThrows
            public InputStream openInputStream() {
                return new FileInputStream(file);
            }
        });
    }

    public ComponentFileCandidate(String fileName, InputStreamSource inputStreamSource) {
        this.fileName = fileName;
        this.inputStreamSource = inputStreamSource;
    }

    /**
     * Each call opens a separate stream, so the content can be read more than once.
     */
    public InputStream openInputStream() {
        return this.inputStreamSource.openInputStream();
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public InputStreamSource getInputStreamSource() {
        return this.inputStreamSource;
    }

    public void setInputStreamSource(InputStreamSource inputStreamSource) {
        this.inputStreamSource = inputStreamSource;
    }

    /**
     * Has a single abstract method, so a lambda returning an InputStream can serve as a source.
     */
    public static interface InputStreamSource {
        InputStream openInputStream();
    }

}
