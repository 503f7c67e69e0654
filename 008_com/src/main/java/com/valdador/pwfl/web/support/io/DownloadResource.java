/*
 * Holds a download's file name, byte size and Spring Resource, and exposes the content through
 * getInputStream. The File, InputStream, Resource and TempFileStream constructors all fill these
 * same three fields. The File-with-flag constructor can instead wrap the file in a stream that
 * deletes it when closed. For stream-based sources the size is taken as the caller gives it and is
 * not checked against the content.
 */
package com.valdador.pwfl.web.support.io;

import com.valdador.pwfl.cache.TempFileStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * Obiekt przetrzymujący strumień, nazwę pliku i jego rozmiar. Rozmiar jest reprezentowany przez
 * typ {@code long}, ponieważ rozmiar streamu może być bardzo duży.
 *
 */
@Slf4j
public class DownloadResource {

    private String fileName;
    private long size;
    private Resource resource;

    public DownloadResource(File file) {
        // Uses the file's own name and current length; FileSystemResource opens a fresh stream on
        // each getInputStream call.
        this(file.getName(), file.length(), new FileSystemResource(file));
    }

    public DownloadResource(File file, String fileName, boolean deleteAfterDownload) {
        Assert.hasText(fileName, "File name must not be null");
        Assert.notNull(file, "File must not be null");
        this.fileName = fileName;
        // The length is read before the stream is opened. For a missing file, File.length returns
        // 0 and the open below then fails.
        this.size = file.length();
        if (deleteAfterDownload) {
            try {
                this.resource = new InputStreamResource(openDeleteOnCloseInputStream(file));
            } catch (FileNotFoundException e) {
                // The file is removed even when it cannot be opened, so delete-after-download
                // still holds. The error is rethrown unchecked because the constructor declares no
                // checked exceptions.
                deleteTempFile(file);
                throw new UncheckedIOException(e);
            }
        } else {
            // Without the flag the file stays on disk after download.
            this.resource = new FileSystemResource(file);
        }
    }

    public DownloadResource(String fileName, long size, InputStream inputStream) {
        this(fileName, size, new InputStreamResource(inputStream));
    }

    public DownloadResource(String fileName, long size, Resource resource) {
        Assert.hasText(fileName, "File name must not be null");
        Assert.notNull(resource, "Resource must not be null");
        this.fileName = fileName;
        this.size = size;
        this.resource = resource;
    }

    public DownloadResource(TempFileStream tempFileStream) {
        this(tempFileStream.getFileName(), tempFileStream.getLength(), tempFileStream.getOpenedInputStream());
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    /**
     * For stream-backed instances, InputStreamResource allows only one read, and a second call
     * throws IllegalStateException.
     */
    public InputStream getInputStream() throws IOException {
        return resource.getInputStream();
    }

    private static InputStream openDeleteOnCloseInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    // Runs in finally so deletion happens even if closing fails; the file lives
                    // until the consumer closes the stream.
                    deleteTempFile(file);
                }
            }
        };
    }

    private static void deleteTempFile(File file) {
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            // If deletion throws, the JVM is asked to delete the file at exit instead.
            log.warn("Nie udało się usunąć pliku tymczasowego pobierania {}. Zostanie usunięty przy zamknięciu serwera.", file, e);
            file.deleteOnExit();
        }
    }

}
