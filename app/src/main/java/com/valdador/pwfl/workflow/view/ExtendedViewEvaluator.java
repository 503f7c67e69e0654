package com.valdador.pwfl.workflow.view;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.CoreTools;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Evaluates a saved search view of processes, narrowed by the fields of an advanced search: the
 * view's own fields (pm_advancesearchvariables), each replaced by the filled field of the same
 * name, searched as the user of the current context.
 */
@Component
public class ExtendedViewEvaluator {

	/**
	 * The rows from start, at most limit of them (all for 0); with applyAccess only processes the
	 * user may view. The sorter is not applied: rows come in the order the search finds them.
	 */
	public ViewResult evaluate(Long viewId, int start, int limit, Sorter filter, List<AdvanceVariableForm> searchVariables,
			Boolean applyAccess) {
		Map<String, AdvanceVariableForm> fields = new LinkedHashMap<>();
		for (AdvanceSearchVariableTable variable : CoreTools.getAllAdvanceSearchVariableInView(viewId.toString())) {
			fields.put(variable.getName(), AdvanceVariableForm.from(variable));
		}
		for (AdvanceVariableForm field : searchVariables) {
			if (field != null && (StringUtils.isNotBlank(field.getValue()) || StringUtils.isNotBlank(field.getValue2()))) {
				fields.put(field.getName(), field);
			}
		}
		Vector<String> counts = new Vector<>();
		List<AdvanceSearchResult> found = new DBManagement().AdavanceProcessSearch(fields.values().toArray(new AdvanceVariableForm[0]),
				UserContext.current().getUser().getUserName(), limit, start, 0, "", counts, Boolean.TRUE.equals(applyAccess),
				null, viewId.toString());
		List<ViewResultRow> rows = found.stream().map(result -> ViewResultRow.builder().processId(result.getProcessId())
				.processDefId(result.getProcessDefinitionId()).activityId(result.getActivityId()).build()).collect(Collectors.toList());
		return ViewResult.builder().rows(new CountedResult<>(Integer.parseInt(counts.get(0)), rows)).columns(new ArrayList<>()).build();
	}
}
