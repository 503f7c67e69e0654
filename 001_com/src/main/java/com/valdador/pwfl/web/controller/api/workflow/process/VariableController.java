/*
 * Serves read-only lookups of process variables for search forms. One endpoint gives a flat list
 * per definition, and another gives an extended view that splits the variables into global tables,
 * array variables outside any table, and the rest. A third returns current values of chosen
 * variables from one process's context. The extended view joins table columns to variable
 * definitions by id.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import com.valdador.pwfl.process.variables.ProcessVariableService;
import com.valdador.pwfl.web.search.model.SearchFormExtendedVariablesDto;
import com.valdador.pwfl.web.search.model.SearchFormTableDto;
import com.valdador.pwfl.web.search.model.SearchFormVariableDefinitionDto;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.xpdl.table.Table;
import com.valdador.pwfl.xpdl.table.XpdlTableService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import static java.util.stream.Collectors.toList;

@Controller
@RequestMapping("processes/variables")
public class VariableController {

	@Autowired
	private ProcessVariableService processVariableService;

	@Autowired
	private ProcessService processService;

	@Autowired
	private XpdlTableService xpdlTableService;

	/**
	 * Mapped without a method attribute, so this handler answers any HTTP method.
	 */
	@RequestMapping("{processDefId}")
	@ResponseBody
	public List<SearchFormVariableDefinitionDto> getVariablesForProcessDefinition(@PathVariable String processDefId) {
		return processVariableService.getVariablesForProcessDefinition(processDefId);
	}

	@RequestMapping("extended/{processDefId}")
	@ResponseBody
	public SearchFormExtendedVariablesDto getExtendedVariablesForProcessDefinition(@PathVariable String processDefId) throws IOException {
		// A blank id returns three empty lists without calling any service.
		if (StringUtils.isBlank(processDefId)) {
			return new SearchFormExtendedVariablesDto(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		}

		List<SearchFormVariableDefinitionDto> variablesForProcessDefinition = processVariableService.getVariablesForProcessDefinition(processDefId);

		// Each table's columns are matched to variables by varId; columns with no matching
		// variable are dropped by the null filter, and the rest are sorted by name. If two
		// variables share an id, only the first in list order is used.
		List<SearchFormTableDto> tables = xpdlTableService.getHeuristicGlobalTables(processDefId, LocaleContextHolder.getLocale()).stream()
				.map(table -> new SearchFormTableDto(table.getId(), getTableName(table), table.getColumns().stream()
						.map(column -> variablesForProcessDefinition.stream()
								.filter(variable -> variable.getId().equals(column.getVarId())).findFirst().orElse(null)
						)
						.filter(Objects::nonNull)
						.sorted(Comparator.comparing(SearchFormVariableDefinitionDto::getName))
						.collect(toList())
				)).collect(toList());

		// Ids of every variable placed in any table, used below to keep the three groups apart.
		List<String> tableVariablesIds = tables.stream()
				.map(SearchFormTableDto::columns)
				.flatMap(Collection::stream).map(SearchFormVariableDefinitionDto::getId)
				.toList();
		// Array variables that appear in no table form a group of their own.
		List<SearchFormVariableDefinitionDto> nonGlobalTableVariables = variablesForProcessDefinition.stream()
				.filter(variable -> !tableVariablesIds.contains(variable.getId()))
				.filter(SearchFormVariableDefinitionDto::getIsArray)
				.sorted(Comparator.comparing(SearchFormVariableDefinitionDto::getName))
				.toList();
		List<String> nonGlobalTableVariablesIds = nonGlobalTableVariables.stream().map(SearchFormVariableDefinitionDto::getId).toList();
		// The three groups are disjoint: variables in no table and not in the array group, the
		// tables sorted by name, and the array group. With variables a (in table T), b (array, in
		// no table) and c (plain), the result is [c], [T holding a], [b].
		return new SearchFormExtendedVariablesDto(
				variablesForProcessDefinition.stream()
						.filter(variable -> !tableVariablesIds.contains(variable.getId()))
						.filter(variable -> !nonGlobalTableVariablesIds.contains(variable.getId()))
						.sorted(Comparator.comparing(SearchFormVariableDefinitionDto::getName)).collect(toList()),
				tables.stream().sorted(Comparator.comparing(SearchFormTableDto::tableName)).toList(),
				nonGlobalTableVariables);
	}

	/**
	 * Maps each requested name to its value in the context of the process whose id is in the path.
	 * A name missing from the context maps to null and is still present in the result, and a
	 * repeated name yields one entry.
	 */
	@ResponseBody
	@RequestMapping(value = "{processId}/values", method = RequestMethod.POST)
	public Map<String, Object> getAdvanceSearchResultValues(@PathVariable String processId, @RequestBody List<String> columnIds) throws IOException {
		Map<String, Object> processContext = processService.getProcessContext(processId);
		Map<String, Object> newDocumentIndexes = new HashMap<>();
		for (String name : columnIds) {
			Object indexValue = processContext.get(name);
			newDocumentIndexes.put(name, indexValue);
		}
		return newDocumentIndexes;
	}

	/**
	 * Falls back from translated name to name to id, treating blank as absent, so a table with
	 * only an id is labelled by its id.
	 */
	private String getTableName(Table table) {
		if (StringUtils.isNotBlank(table.getTranslatedName())) {
			return table.getTranslatedName();
		} else if (StringUtils.isNotBlank(table.getName())) {
			return table.getName();
		} else {
			return table.getId();
		}
	}
}
