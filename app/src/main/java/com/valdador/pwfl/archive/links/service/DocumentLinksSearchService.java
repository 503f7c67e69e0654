/*
 * Turns the set's id and filters into form lines with the mapper, the chosen classes into their
 * ids as strings, and the date range into its two bounds. These go with paging and order to
 * DBManagement.searchLinkCounted. searchPage reuses search and keeps only the data, so it runs the
 * same counted search.
 */
package com.valdador.pwfl.archive.links.service;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.archive.links.mapper.DocumentLinkSearchModelMapper;
import com.valdador.pwfl.archive.links.model.DocumentLinkDocumentClassSearchModel;
import com.valdador.pwfl.archive.links.model.DocumentLinkSearchModel;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A document set's search through the API, as SearchLinks.do runs it (DBManagement.searchLinkCounted)
 * for the logged user, in the classes he may read; a limit of 0 (or none) takes all the documents.
 */
@Service
public class DocumentLinksSearchService {

	@Autowired
	private DocumentLinkSearchModelMapper mapper;

	public CountedResult<DocumentData> search(Long linkId, DocumentLinkSearchModel model, Number start, Number limit, Long orderBy,
			Long sortDirection) {
		List<VariableListForm> lines = mapper.getLines(linkId, model.linkFilters());
		// A model with no class list passes null rather than an empty list. Ids are sent as
		// strings, so [3, 7] becomes ["3", "7"].
		List<String> classes = model.documentClasses() == null ? null
				: model.documentClasses().stream().map(DocumentLinkDocumentClassSearchModel::id).map(String::valueOf).collect(Collectors.toList());
		// A missing or non-positive limit means all: -1 is passed as the limit and start is forced
		// to 0. For example, limit 0 with start 40 passes -1 and 0, while limit 20 with start 40
		// passes 20 and 40.
		boolean all = limit == null || limit.intValue() <= 0;
		// The direction and the order column pass through as given, with null becoming 0.
		return new DBManagement().searchLinkCounted(lines.toArray(new VariableListForm[0]), SessionUtils.getLoggedUserName(),
				model.addToArchiveDate() == null ? null : model.addToArchiveDate().value().getFrom(),
				model.addToArchiveDate() == null ? null : model.addToArchiveDate().value().getTo(), all ? -1 : limit.intValue(),
				all || start == null ? 0 : start.intValue(), sortDirection == null ? 0 : sortDirection.intValue(),
				orderBy == null ? 0 : orderBy.intValue(), classes, true, true);
	}

	/** As search, the page alone. */
	public List<DocumentData> searchPage(Long linkId, DocumentLinkSearchModel model, Number start, Number limit, Long orderBy,
			Long sortDirection) {
		return search(linkId, model, start, limit, orderBy, sortDirection).getData();
	}
}
