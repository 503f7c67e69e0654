package com.valdador.pwfl.archive.links.mapper;

import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/** A document set's search model as the lines of SearchLinks.do's form (line 0 the set, then its indexes). */
@Component
public class DocumentLinkSearchModelMapper {

	/** The set's indexes searched, by the names of the form's fields (lines from 1). */
	public Map<String, Object> getFiltersMap(List<DocumentSearchVariableSearchModel> linkFilters) {
		Map<String, Object> fields = new LinkedHashMap<>();
		List<VariableListForm> lines = getLines(0L, linkFilters);
		for (int i = 1; i < lines.size(); i++) {
			fields.put(String.format("lines[%d].varID", i), lines.get(i).getVarID());
			fields.put(String.format("lines[%d].varValue", i), lines.get(i).getVarValue());
			fields.put(String.format("lines[%d].varValue2", i), lines.get(i).getVarValue2());
		}
		return fields;
	}

	/** The form's lines: the set's id, then each index with its value or range. */
	public List<VariableListForm> getLines(Long linkId, List<DocumentSearchVariableSearchModel> linkFilters) {
		List<VariableListForm> lines = new ArrayList<>();
		VariableListForm link = new VariableListForm();
		link.setVarValue(linkId.toString());
		lines.add(link);
		for (DocumentSearchVariableSearchModel filter : linkFilters) {
			ValueSearchModelDto value = filter.value();
			VariableListForm line = new VariableListForm();
			line.setVarID(filter.id());
			line.setVarName(filter.name());
			line.setVarValue(value.isRangeActive() ? value.getFrom() : value.getValue());
			if (value.isRangeActive()) {
				line.setSearchMode("range");
				line.setVarValue2(value.getTo());
			}
			lines.add(line);
		}
		return lines;
	}
}
