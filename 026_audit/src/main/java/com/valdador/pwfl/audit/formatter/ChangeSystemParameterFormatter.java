/*
 * Wraps the changed-system-parameters string in a one-entry display map under SYSTEM_PARAMETERS,
 * without parsing it. Errors are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class ChangeSystemParameterFormatter extends Formatter {

	/** The Constant log. */
	private final static Logger log = Logger.getLogger(ChangeSystemParameterFormatter.class);

	/** The params. */
	private static String PARAMS = "changedParameters";

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.audit.formatter.Formatter#format(java.util.HashMap)
	 */
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map) {
		try {
			// A missing key gives a null value, not an exception.
			String params = map.get(PARAMS);
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			formattedMap.put(AuditParamsNames.SYSTEM_PARAMETERS.toString(), params);
			return formattedMap;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return new LinkedHashMap<String, String>();
		}
	}

}
