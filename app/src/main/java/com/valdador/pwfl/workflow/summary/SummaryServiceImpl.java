/*
 * Looks up a saved search view by id and extracts its process definition id: from the JSON search
 * form model when one is set, otherwise from the first procDefId pair of its query-string values;
 * a missing view, value or bad JSON yields empty.
 */
package com.valdador.pwfl.workflow.summary;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * A view's process definition: the one its search form model selects, or the procDefId of its
 * saved search's values.
 */
@Service
public class SummaryServiceImpl implements SummaryService {

	private static final String PROC_DEF_ID = "procDefId=";

	@Override
	public Optional<String> getProcessDefIdFromView(String viewId) {
		UserSearchViewTable view = new DBManagement().getUserSearchView(viewId);
		if (view == null) {
			return Optional.empty();
		}
		// A non-blank model decides alone: a missing or blank value or bad JSON gives empty, with
		// no fallback to the values.
		if (StringUtils.isNotBlank(view.getSearchFormModel())) {
			try {
				return Optional.ofNullable(StringUtils.trimToNull(new ObjectMapper().readTree(view.getSearchFormModel())
						.path("processDetailsSearchModel").path("processDefinitionId").path("value").asText(null)));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
		for (String pair : StringUtils.defaultString(view.getValues()).split("&")) {
			// For values "a=1&procDefId=P1" the second pair yields "P1"; a bare "procDefId=" is
			// skipped.
			if (pair.startsWith(PROC_DEF_ID) && pair.length() > PROC_DEF_ID.length()) {
				return Optional.of(pair.substring(PROC_DEF_ID.length()));
			}
		}
		return Optional.empty();
	}
}
