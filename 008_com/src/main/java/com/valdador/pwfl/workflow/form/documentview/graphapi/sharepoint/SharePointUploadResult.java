/*
 * Splits the outcome of an upload batch into file records for successes and per-file failure
 * records.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.util.List;

public record SharePointUploadResult(List<SharePointFile> successfulUploads, List<SharePointUploadFailure> failedUploads) {
}
