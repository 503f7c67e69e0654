/*
 * Contract for building the archive document search table, either in its default form or in an
 * extended form with sorting and a chosen set of visible indexes.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface SearchDocumentsInArchiveTableBuilder {

    SearchDocumentsInArchiveTable build(String processId, String activityId, Long documentClassId, Map<Long, Object> indexes,
            String userId, Locale locale);

    /**
     * Unlike build, this takes a sort index name and direction and the names of the indexes to
     * show.
     */
    SearchDocumentsInArchiveTable buildExtendedWindow(String processId, String activityId, Long documentClassId, Map<Long, Object> indexes,
            String sortBy, String sortDirection, List<String> displayedIndexNames,
            String userId, Locale locale);
}
