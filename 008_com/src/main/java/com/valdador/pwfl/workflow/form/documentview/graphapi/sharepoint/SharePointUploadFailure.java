/*
 * Immutable record pairing a numeric file id with a text reason for one failed upload.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

public record SharePointUploadFailure(long fileId, String reason) {
}
