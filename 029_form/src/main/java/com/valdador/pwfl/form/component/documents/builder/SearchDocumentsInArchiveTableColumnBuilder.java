/*
 * Contract for building one grid column for a document class index, with locking and visibility
 * chosen by the caller.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTableColumn;

import java.util.List;
import java.util.Locale;

public interface SearchDocumentsInArchiveTableColumnBuilder {

    SearchDocumentsInArchiveTableColumn build(DocumentClassIndex index, boolean needsLocking, Locale locale, List<String> displayedIndexNames);
}
