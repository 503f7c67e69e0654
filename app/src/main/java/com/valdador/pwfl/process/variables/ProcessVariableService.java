package com.valdador.pwfl.process.variables;

import com.valdador.pwfl.administration.processVariables.ProcessVariablesService;
import com.valdador.pwfl.web.search.model.SearchFormVariableDefinitionDto;
import com.valdador.pwfl.workflow.process.ProcessDao;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The variables of a process definition for the search form, and the values the processes of a definition hold in a
 * variable, read from the definition's index table.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessVariableService {

	private final SessionFactory sessionFactory;
	private final ProcessDao processDao;
	private final ProcessVariablesService processVariablesService;

	/** The definition's variables, by id, translated name and type; none for an unknown definition. */
	public List<SearchFormVariableDefinitionDto> getVariablesForProcessDefinition(String processDefId) {
		return processVariablesService.getProcessVariables(processDefId).stream()
				.map(variable -> new SearchFormVariableDefinitionDto(variable.getVariableId(), variable.getVariableName(),
						variable.getType(), variable.getIsArray()))
				.collect(Collectors.toList());
	}

	/**
	 * The distinct values of the variable (a data chooser's choices) that begin with the value given, sorted; a variable
	 * that is no column of the index table has none.
	 */
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<String> getDistinctDataChooserValues(String processDefId, String variableId, String value) {
		String table = processDao.getProcessIdxTableName(processDefId);
		List<String> columns = sessionFactory.getCurrentSession().createNativeQuery("SELECT column_name FROM information_schema.columns "
				+ "WHERE table_name = :table AND column_name = :column").setParameter("table", table)
				.setParameter("column", variableId.toLowerCase()).list();
		if (columns.isEmpty()) {
			return new ArrayList<>();
		}
		String column = "\"" + columns.get(0) + "\"";
		return sessionFactory.getCurrentSession().createNativeQuery("SELECT DISTINCT CAST(" + column + " AS varchar) FROM " + table
				+ " WHERE CAST(" + column + " AS varchar) LIKE :value ORDER BY 1")
				.setParameter("value", StringUtils.defaultString(value) + "%").list();
	}
}
