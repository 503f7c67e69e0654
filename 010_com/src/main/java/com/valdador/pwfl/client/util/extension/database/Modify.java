/*
 * Updates one row of pm_cust_<processDefinitionId> from the current process context. Every context
 * variable that is also a data field declared in the process definition becomes a column
 * assignment, and idToRemoveOrUpdate selects the row. Variable names are used directly as column
 * names, so table columns must match the data field ids.
 */
package com.valdador.pwfl.client.util.extension.database;

import com.talrarex.util.SharkFunctions;
import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class Modify {
	
	private static String TABLE_PREFIX = "pm_cust_";
	private static Logger logger = Logger.getLogger(Modify.class);
	
	public static void execute(AppParameter processId) {

		String sProcessId = processId.the_value.toString();
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> contextMap = processService.getProcessContext(sProcessId);
		
		String sProcessDefId = processService.getProcess(sProcessId, 
			new String[] {	"processDefinition"}).getProcessDefinition().getProcessDefinitionId();
		// The parsed definition is used only to filter context keys; keys with no matching data
		// field are left out of the statement.
		WorkflowProcess wfProcess = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
		
		List<String> listKeyValue = new ArrayList<String>();
		for(String key : contextMap.keySet()) {
			// The id variable is excluded so it appears only in the WHERE clause and is never
			// assigned.
			if(!key.equals("idToRemoveOrUpdate"))
				if(wfProcess.getDataField(key) != null) {
					// single quotes are doubled so the value stays inside the SQL literal
					String str = key + " = '" + contextMap.get(key).toString().replace("'", "''") + "'";
					listKeyValue.add(str);
				}
		}
		
		// Same normalisation as in Delete: non-numeric or missing id text throws before the query
		// is built.
		String idToUpdate = new BigDecimal(contextMap.get("idToRemoveOrUpdate").toString().trim()).toPlainString();
		
		String sTableName = TABLE_PREFIX + sProcessDefId;
		
		StringBuilder sbQuery = new StringBuilder("UPDATE ");
		sbQuery.append(sTableName);
		sbQuery.append(" SET ");
		// Example: context {note: A'B, idToRemoveOrUpdate: 7} on definition budget yields UPDATE
		// pm_cust_budget SET note = 'A''B' WHERE id = 7.
		sbQuery.append(StringUtils.join(listKeyValue, ", "));
		sbQuery.append(" WHERE id = " + idToUpdate);
		
		QueryExecutor executor = CufComponentFactory.getQueryExecutor();
		DMLQuery query = new DMLQuery();
		query.setQuery(sbQuery.toString());
		executor.executeUpdate(query);
		
		logger.info("Zmodyfikowano rekord o id: " + idToUpdate);
		
	}

}
