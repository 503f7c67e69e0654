/*
 * Read queries for the indexes of a document class. The class id can be listed as a whole, listed
 * with a Sorter, or paged by start and limit with a filter string and sort direction. A further
 * paged overload also takes a Locale, which fits the translation lookup declared here. Single
 * indexes are found by id, optionally with a list of field names. Index translations can be
 * fetched for a given locale.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;

import java.util.List;
import java.util.Locale;

public interface DocumentClassIndexFinder extends BaseFinder<DocumentClassIndex, Long>  {

    List<DocumentClassIndex> findByDocumentClass(Long documentClassId);

    List<DocumentClassIndex> findByDocumentClass(Long documentClassId, Sorter sorter);

    CountedResult<DocumentClassIndex> findByDocumentClass(final Long documentClassId, final Integer start, final Integer limit,
                                                          final String filter, final SortDirection sortDirection);

    CountedResult<DocumentClassIndex> findByDocumentClass(final Long documentClassId, final Locale locale, final Integer start, final Integer limit,
                                                          final String filter, final SortDirection sortDirection);

    DocumentClassIndex findById(final Long indexId);

    DocumentClassIndex findById(final Long indexId, final String... fields);

    List<DocumentClassIndexTranslation> findDocumentClassIndexTranslationsForLocale(
            final Locale locale, final String... fields);

}
