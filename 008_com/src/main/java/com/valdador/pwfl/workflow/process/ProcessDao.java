/*
 * Declares data access for Process records keyed by Long, adding lookup by string process id with
 * optional joins and operations on per-definition index tables and indexed values.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Interface dla zachowac dostep do bazy danych procesow
 */
public interface ProcessDao extends BaseDao<Process, Long> {

	public String getProcessIdxTableName(String name);
	
	public void deleteProcessDataFromIdxTable(String processDefinitionId);
	
	public Process getByProcessId(String id, String... joins);
	
	public List<Map<String, Object>> findByIndexes(String processId, Map<String, Object> values);
}
