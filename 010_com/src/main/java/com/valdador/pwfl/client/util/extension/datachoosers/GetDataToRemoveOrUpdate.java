/*
 * Data chooser that searches the pm_cust_<processDefinitionId> table that Write fills, for the
 * process given in criteria under processId. The custom key customKey names the column to search
 * and order lists the columns to return, separated by semicolons. The typed value is read from
 * criteria under that column name and matched anywhere in the column with LIKE; each row becomes a
 * map from column name to text.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.type.StandardBasicTypes;

public class GetDataToRemoveOrUpdate implements DataChooser {
	
	private int size;
	private static String TABLE_PREFIX = "pm_cust_";

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem,
			int limit, String orderProperty, String order,
			Map<String, String> criteria, Map<String, String> customKeys) {
		
		List<Map<String, String>> results = new ArrayList<Map<String,String>>();
		
		//get datachooser's variable
		String customKey = customKeys.get("customKey");
		//get variables which are used for displaying a search result
		String[] variables = customKeys.get("order").toString().split(";");
		//get a variable for searching given by finder
		String criteriaKey = criteria.get(customKey);
		//get a current process id
		String processId = criteria.get("processId");
		
		ProcessService processService = ServiceFactory.getProcessService();
		String sProcessDefId = processService.getProcess(processId, 
			new String[] {	"processDefinition"}).getProcessDefinition().getProcessDefinitionId();
		
		String sTableName = TABLE_PREFIX + sProcessDefId;
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		// Example: order id;name, customKey name and typed Kow build SELECT id, name FROM
		// pm_cust_budget WHERE name LIKE :value with value %Kow%.
		StringBuilder sbQuery = new StringBuilder("SELECT ");
		sbQuery.append(StringUtils.join(variables, ", "));
		sbQuery.append(" FROM ");
		sbQuery.append(sTableName);
		sbQuery.append(" WHERE ");
		sbQuery.append(customKey);
		sbQuery.append(" LIKE :value");
		
		builder.setQuery(sbQuery.toString());
		// Only the typed value is bound as a parameter; column and table names go into the SQL
		// text, so each must be an exact identifier. A missing typed value is concatenated as the
		// text null.
		builder.setParameter("value", "%" + criteriaKey + "%");
		// Declaring each selected column as a string scalar lets every value be turned into text
		// below; the scalar names must match the selected column names.
		for(String string : variables)
			builder.addScalar(string, StandardBasicTypes.STRING);
		
		List<Map<String, Object>> data = finder.find(builder);
		for(Map<String, Object> map : data) {
			Map<String,String> record = new HashMap<String,String>();
			for(String key : map.keySet()) {
				Object value = map.get(key);
				record.put(key, value == null ? null : value.toString());
			}
			results.add(record);
		}
		
		// Kept for getDataChooserResultSize; the page is clamped, so start 10 with limit 10 on 14
		// rows returns rows 10 to 13.
		size = results.size();
		return results.subList(startItem, 
			(startItem + limit) > size ? size : startItem + limit);
		
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

}
