/*
 * Resolves a process instance id to a display name. Shark's admin interface maps the "ProcessId"
 * value to its process definition id, and ProcessDef turns that into the single PROCESS_NAME
 * entry. Any exception along the way yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.object.ProcessDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class ProcessDetailsFormatter extends Formatter {
	public static Logger log = Logger.getLogger(ProcessDetailsFormatter.class);
	private final String processIdKey = "ProcessId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		ProcessDef proces = null;
		try {
			String processId = map.get(processIdKey);
			String processDefId = Shark.getInstance().getAdminInterface()
					.getAdminMisc().getProcessDefinitionId(processId);
			proces = new ProcessDef(processDefId);
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), proces.getProcessName());
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
