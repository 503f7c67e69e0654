/*
 * Runs a named database query and copies columns of its first result row into the process context.
 * The query criteria are taken from process context variables. The input and output parameters are
 * JSON objects. Only keys whose value is the literal "value" are used; each such key names both a
 * context variable and a query criterion or result column. The updated context is saved back to
 * the process even when the query returns no rows.
 */
package com.valdador.client.invoices.automatictasks;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.client.utils.DBTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
	* Wykonanie wskazanego zapytania na bazie danych i umieszczenie wyników w kontekście procesu
	* ---------------------------------------
	* | Wejścia							  |
	*	------------------------------------
	* | i_queryId							|
	* | i_processId							|
	* | i_inputJSONParams					|
	* | i_outputJSONParams					|
	* | {"name":"value","name":...}			|
	*	------------------------------------
	* | Wyjścia							  |
	*	------------------------------------
	*	| ----								|
	*	------------------------------------
*/
public class GetDataFromDB {

	public static Logger log = Logger.getLogger(GetDataFromDB.class);
	
	
	public static void execute(AppParameter i_queryId,AppParameter i_processId,AppParameter i_inputJSONParams,
		AppParameter i_outputJSONParams)
			throws Exception {
		
		String queryId=(String) i_queryId.the_value;
		String processId=(String) i_processId.the_value;
		String inputJSONParams=(String) i_inputJSONParams.the_value;
		String outputJSONParams=(String) i_outputJSONParams.the_value;
		JsonFactory factory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper(factory);
		
		ProcessService processService = ServiceFactory.getProcessService();
		// The process is loaded first, and its context is read by the id it returns.
		com.valdador.pwfl.workflow.process.Process process = processService.getProcess(processId, new String[] { "processDefinition" });
		Map<String, Object> processContext = processService.getProcessContext(process.getProcessId());
		
		try
		{
			Map<String,String> criteria=new HashMap<String,String>();
			// A parse error in either JSON string ends in the IllegalArgumentException below,
			// whose message quotes only the input string.
			HashMap<String, Object> inputParams = mapper.readValue(inputJSONParams, new TypeReference<HashMap<String, Object>>(){});
			HashMap<String, Object> outputParams = mapper.readValue(outputJSONParams, new TypeReference<HashMap<String, Object>>(){});

			for (String key: inputParams.keySet()){
				// Non-string JSON values fail this cast and are rethrown by the generic catch.
				String value = (String)inputParams.get(key);
				// Example: {"nip":"value","x":""} gives criteria {nip = the context value of nip};
				// "x" is ignored.
				if (StringUtils.isNotBlank(value))
					if (value.compareTo("value")==0)
					{
						// A variable missing from the context is passed as a null criterion.
						String processValue=(String)processContext.get(key);
						criteria.put(key,processValue);
					}
			}
			List<Map<String, String>> lResult = DBTools.GetDataFromDB(queryId,criteria);
			for(Iterator<Map<String, String>> iterator = lResult.iterator(); iterator.hasNext();) {
				Map<String, String> mapResult = iterator.next();
				for (String key: outputParams.keySet()){
					String value = (String)outputParams.get(key);
					if (StringUtils.isNotBlank(value))
						if (value.compareTo("value")==0)
						{
							// A column absent from the row stores null in the context.
							String processValue=mapResult.get(key);
							processContext.put(key,processValue);
						}						
				}
				// The loop stops after the first row, so any further rows are ignored.
				break;
			}
			processService.setProcessContext(processId, processContext);
		}
		catch (IOException e) 
		{
			throw new IllegalArgumentException("Błędna lista adresatów: " + inputJSONParams);
		}
		catch (Exception ex)
		{
			// Any other failure is rethrown with the same message, keeping the original as the
			// cause.
			throw new Exception(ex.getMessage(), ex);
		}
	}
}
