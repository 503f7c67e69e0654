/*
 * Deletes one row from the per-definition table pm_cust_<processDefinitionId>, taking the row id
 * from the process context variable idToRemoveOrUpdate; Modify and Write address the same table
 * and variable.
 */
package com.valdador.pwfl.client.util.extension.database;

import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class Delete {
	
	private static String TABLE_PREFIX = "pm_cust_";
	private static Logger logger = Logger.getLogger(Delete.class);
	
	public static void execute(AppParameter processId) {
		
		// the_value carries the process instance id handed to this step.
		String sProcessId = processId.the_value.toString();
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> contextMap = processService.getProcessContext(sProcessId);
		
		String sProcessDefId = processService.getProcess(sProcessId, 
			new String[] {	"processDefinition"}).getProcessDefinition().getProcessDefinitionId();
		
		// Parsing through BigDecimal normalises the id text: " 15 " becomes 15 and 1E+3 becomes
		// 1000. Non-numeric text throws NumberFormatException and a missing variable throws
		// NullPointerException, both before any SQL runs.
		String idToRemove = new BigDecimal(contextMap.get("idToRemoveOrUpdate").toString().trim()).toPlainString();
		
		// For a definition id of budget and id 15 the statement is DELETE FROM pm_cust_budget
		// WHERE id = 15.
		String sTableName = TABLE_PREFIX + sProcessDefId;
		
		StringBuilder sbQuery = new StringBuilder("DELETE FROM ");
		sbQuery.append(sTableName);
		sbQuery.append(" WHERE id = " + idToRemove);
		
		QueryExecutor executor = CufComponentFactory.getQueryExecutor();
		DMLQuery query = new DMLQuery();
		query.setQuery(sbQuery.toString());
		executor.executeUpdate(query);
		
		logger.info("Usunięto rekord o id: " + idToRemove);
		
	}

}
