/*
 * Immutable tree node whose subdirectories use the same record type, so a directory structure
 * nests recursively, alongside its own files.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.util.List;

public record SharePointDirectory(String id, String url, String name, List<SharePointDirectory> directories, List<SharePointFile> files) {
}
