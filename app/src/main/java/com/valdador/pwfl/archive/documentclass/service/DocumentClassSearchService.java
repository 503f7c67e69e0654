/*
 * Builds one DocumentSearch from the class's indexes and the model, then reads either its count
 * and page or the page alone. The class line comes first. Each index filter is checked against the
 * class and becomes a form line. The owner, date and other fields come from the mapper's maps, and
 * paging and order are turned into the numbers buildFromFields takes.
 */
package com.valdador.pwfl.archive.documentclass.service;

import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.documentclass.mapper.DocumentClassSearchModelMapper;
import com.valdador.pwfl.archive.documentclass.model.DocumentClassSearchModel;
import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A document class's search through the API: the search model run as the archive's search form
 * runs (DocumentSearch), for the logged user. The order column counts from 1 over the shown
 * indexes and then the searched file's fields, 0 keeping the search's order; the direction 1 is
 * descending. A start or limit of 0 (or none) takes all the documents.
 */
@Service
public class DocumentClassSearchService {

	@Autowired
	private DocumentClassService documentClassService;
	@Autowired
	private DocumentClassSearchModelMapper mapper;

	public CountedResult<ExtendedDocumentData> search(Long docClassId, DocumentClassSearchModel model, Long start, Long limit,
			Long orderBy, Long sortDirection) {
		DocumentSearch search = build(docClassId, model, start, limit, orderBy, sortDirection);
		// The count and the page come from the same built search, so both reflect one set of
		// filters.
		return new CountedResult<>(search.count(), search.list());
	}

	/** As search, the page alone (its start and limit as the export's page loader or a caller gives them). */
	public List<ExtendedDocumentData> searchPage(Long docClassId, DocumentClassSearchModel model, Number start, Number limit,
			Long orderBy, Long sortDirection) {
		// Start and limit are Numbers here, so the page loader can pass an Integer or a Long
		// without converting.
		return build(docClassId, model, start, limit, orderBy, sortDirection).list();
	}

	private DocumentSearch build(Long docClassId, DocumentClassSearchModel model, Number start, Number limit, Long orderBy,
			Long sortDirection) {
		// The class is loaded with its indexes so each filter's id can be checked. The map is
		// keyed by index id, and Collectors.toMap throws if two indexes share an id.
		DocumentClass documentClass = documentClassService.get(docClassId, "indexes");
		Map<Long, DocumentClassIndex> indexes = documentClass.getIndexes().stream()
				.collect(Collectors.toMap(DocumentClassIndex::getId, Function.identity()));
		List<VariableListForm> lines = new ArrayList<>();
		VariableListForm classLine = new VariableListForm();
		classLine.setVarName("DocClassId");
		classLine.setVarValue(docClassId.toString());
		lines.add(classLine);
		for (DocumentSearchVariableSearchModel filter : model.indexFilters()) {
			// The filter's id must parse as a number, or Long.valueOf throws
			// NumberFormatException. It must also name an index of this class, or the request is
			// refused.
			DocumentClassIndex index = indexes.get(Long.valueOf(filter.id()));
			if (index == null) {
				throw new IllegalArgumentException("No index " + filter.id() + " in the document class " + docClassId);
			}
			ValueSearchModelDto value = filter.value();
			VariableListForm line = new VariableListForm();
			line.setVarID(index.getId().toString());
			line.setVarName(index.getId().toString());
			line.setVarType(index.getType().toString());
			// An empty string, not null, marks the column as not shown.
			line.setVarShow(value.getExtraValueSearchModel().isShowColumn() ? "on" : "");
			// With a range active, the from value goes to varValue and the to value to varValue2
			// in range mode; otherwise only the single value is set. For example, from 10 to 20
			// gives varValue 10 and varValue2 20.
			line.setVarValue(value.isRangeActive() ? value.getFrom() : value.getValue());
			if (value.isRangeActive()) {
				line.setSearchMode("range");
				line.setVarValue2(value.getTo());
			}
			lines.add(line);
		}
		// None of the mapper's keys (author, dateStart, dateFinish, versionFrom, showAllVersions
		// and the rest) is "lines", so putAll never overwrites the lines array.
		Map<String, Object> fields = new HashMap<>();
		fields.put("lines", lines.toArray(new VariableListForm[0]));
		fields.putAll(mapper.getAuthorFilters(model.owner()));
		fields.putAll(mapper.getDateFilters(model.addToArchiveDate()));
		fields.putAll(mapper.getAdditionalFilters(model.additionalFilters()));
		// The same page size also sets the flag passed after start: a limit of null or 0 gives
		// size 0 and true, while a limit of 25 gives 25 and false.
		int pageSize = limit == null ? 0 : limit.intValue();
		// Only a direction of exactly 1 passes 1; null or any other value passes 2. A missing
		// orderBy or start becomes 0.
		return DocumentSearch.buildFromFields(fields, SessionUtils.getLoggedUserName(), 0, sortDirection != null && sortDirection == 1L ? 1 : 2,
				orderBy == null ? 0 : orderBy.intValue(), pageSize, start == null ? 0 : start.intValue(), pageSize <= 0, new ArrayList<>());
	}
}
