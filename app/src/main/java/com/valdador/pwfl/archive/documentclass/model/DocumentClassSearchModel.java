package com.valdador.pwfl.archive.documentclass.model;

import java.util.List;

/**
 * A document class's search: the values of its indexes, the file's owner and date (added to the
 * archive) and the file's other fields (version, documentState, checkoutDate, checkOutUser,
 * comment, orgFileName, attachedStatus, showAllVersions).
 */
public record DocumentClassSearchModel(List<DocumentSearchVariableSearchModel> indexFilters, DocumentSearchVariableSearchModel owner,
		DocumentSearchVariableSearchModel addToArchiveDate, List<DocumentSearchVariableSearchModel> additionalFilters) {
}
