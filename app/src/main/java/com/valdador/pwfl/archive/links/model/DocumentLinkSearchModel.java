package com.valdador.pwfl.archive.links.model;

import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;

import java.util.List;

/** A document set's search: the values of the set's indexes, the classes searched and the date the files were added. */
public record DocumentLinkSearchModel(List<DocumentSearchVariableSearchModel> linkFilters,
		List<DocumentLinkDocumentClassSearchModel> documentClasses, DocumentSearchVariableSearchModel addToArchiveDate) {
}
