/*
 * Records which activity was opened and from what client. The process and activity ids from the
 * raw map give display names through ActivityDef. Operating system, browser, browser version and
 * user agent are copied unchanged.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.object.ActivityDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class OpenActivityFormatter extends Formatter {
	public static Logger log = Logger.getLogger(OpenActivityFormatter.class);
	/**
	 * The process id is read from the "processKey" entry, unlike SaveActivityFormatter, which
	 * reads "processId".
	 */
	private final String processIdKey = "processKey";
	private final String activityIdKey = "activityId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		ActivityDef activityDef = null;
		try {
			String processId = map.get(processIdKey);
			String activityId = map.get(activityIdKey);
			activityDef = new ActivityDef(processId, activityId);

			String userAgent = map.get("useragent");
			String browser = map.get("browser");
			String browserVersion = map.get("browserVersion");
			String operatingSystem = map.get("operatingSystem");
			// The four client values are stored even when null. A failure while building or
			// resolving the ActivityDef yields the empty map instead.
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), activityDef.getProcessName());
			formattedMap.put(AuditParamsNames.ACTIVITY_NAME.toString(), activityDef.getActivityName());
			formattedMap.put(AuditParamsNames.OPERATINGSYSTEM.toString(), operatingSystem);
			formattedMap.put(AuditParamsNames.BROWSER.toString(), browser);
			formattedMap.put(AuditParamsNames.BROWSERVERSION.toString(), browserVersion);
			formattedMap.put(AuditParamsNames.USERAGENT.toString(), userAgent);

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
