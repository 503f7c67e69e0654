/*
 * Turns the process and activity ids of a saved activity into display names through ActivityDef,
 * producing PROCESS_NAME then ACTIVITY_NAME. If resolving them throws, the result is an empty map
 * instead.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.object.ActivityDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class SaveActivityFormatter extends Formatter {
	public static Logger log = Logger.getLogger(SaveActivityFormatter.class);
	/**
	 * The process id is read from "processId", whereas OpenActivityFormatter reads "processKey"
	 * for the same purpose.
	 */
	private final String processIdKey = "processId";
	private final String activityIdKey = "activityId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		ActivityDef activityDef = null;
		try {
			String processId = map.get(processIdKey);
			String activityId = map.get(activityIdKey);
			activityDef = new ActivityDef(processId, activityId);

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), activityDef.getProcessName());
			formattedMap.put(AuditParamsNames.ACTIVITY_NAME.toString(), activityDef.getActivityName());

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
