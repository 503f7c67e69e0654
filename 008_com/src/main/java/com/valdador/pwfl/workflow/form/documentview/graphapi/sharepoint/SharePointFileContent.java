/*
 * Pairs an open content stream with file metadata; the record never closes the stream, so
 * whichever code reads inputStream must close it.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.io.InputStream;
import java.time.OffsetDateTime;

public record SharePointFileContent(
        InputStream inputStream,
        String fileName,
        OffsetDateTime lastModifiedDateTime,
        String lastModifiedByUser) {}
