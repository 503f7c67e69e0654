/*
 * Immutable value holding a file's id, url, name, and the time and user of its last modification,
 * with no behavior.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.time.OffsetDateTime;

public record SharePointFile(String id, String url, String fileName, OffsetDateTime lastModifiedDateTime, String lastModifiedByUser) {
}
