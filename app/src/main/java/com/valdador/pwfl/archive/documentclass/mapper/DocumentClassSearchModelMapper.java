package com.valdador.pwfl.archive.documentclass.mapper;

import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * A document class's search model as the fields of the archive's search form (searchDocClassForm),
 * by their names: what the audit records and the search reads.
 */
@Component
public class DocumentClassSearchModelMapper {

	/** The indexes searched as the form's lines from 1 (line 0 is the class): their ids and values. */
	public Map<String, Object> getIndexFiltersAsMap(Long docClassId, List<DocumentSearchVariableSearchModel> indexFilters) {
		Map<String, Object> fields = new LinkedHashMap<>();
		int line = 1;
		for (DocumentSearchVariableSearchModel filter : indexFilters) {
			ValueSearchModelDto value = filter.value();
			fields.put(String.format("lines[%d].varID", line), filter.id());
			fields.put(String.format("lines[%d].varValue", line), value.isRangeActive() ? value.getFrom() : value.getValue());
			if (value.isRangeActive()) {
				fields.put(String.format("lines[%d].varValue2", line), value.getTo());
			}
			line++;
		}
		return fields;
	}

	public Map<String, Object> getAuthorFilters(DocumentSearchVariableSearchModel owner) {
		Map<String, Object> fields = new LinkedHashMap<>();
		fields.put("author", owner == null ? null : owner.value().getValue());
		return fields;
	}

	/** The date the file was added to the archive, from and to. */
	public Map<String, Object> getDateFilters(DocumentSearchVariableSearchModel addToArchiveDate) {
		Map<String, Object> fields = new LinkedHashMap<>();
		fields.put("dateStart", addToArchiveDate == null ? null : addToArchiveDate.value().getFrom());
		fields.put("dateFinish", addToArchiveDate == null ? null : addToArchiveDate.value().getTo());
		return fields;
	}

	/** The file's other fields: a range's bounds for the version and the check-out date, "on" for the switches. */
	public Map<String, Object> getAdditionalFilters(List<DocumentSearchVariableSearchModel> additionalFilters) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (DocumentSearchVariableSearchModel filter : additionalFilters) {
			ValueSearchModelDto value = filter.value();
			switch (filter.id()) {
				case "version" -> {
					fields.put("versionFrom", value.isRangeActive() ? value.getFrom() : value.getValue());
					fields.put("versionTo", value.isRangeActive() ? value.getTo() : value.getValue());
				}
				case "checkoutDate" -> {
					fields.put("checkoutDateFrom", value.isRangeActive() ? value.getFrom() : value.getValue());
					fields.put("checkoutDateTo", value.isRangeActive() ? value.getTo() : value.getValue());
				}
				case "documentState", "checkOutUser", "comment" -> fields.put(filter.id(), value.getValue());
				case "orgFileName" -> fields.put("showOrgFileName", value.getExtraValueSearchModel().isShowColumn() ? "on" : null);
				case "showAllVersions" -> fields.put("showAllVersions", Boolean.parseBoolean(value.getValue()) ? "on" : null);
				default -> {
				}
			}
		}
		return fields;
	}
}
