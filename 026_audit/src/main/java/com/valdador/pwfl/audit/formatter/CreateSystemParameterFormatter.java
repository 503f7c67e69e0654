/*
 * Copies the key, type and value of a newly created system parameter into a three-entry display
 * map, in that order. Errors are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The Class CreateSystemParameterFormatter.
 */
public class CreateSystemParameterFormatter extends Formatter{

	/** The Constant log. */
	private final static Logger log = Logger.getLogger(CreateSystemParameterFormatter.class);
	
	/** The key. */
	private static String KEY = "parameterKey";
	
	/** The type. */
	private static String TYPE = "type";
	
	/** The value. */
	private static String VALUE = "value";
	
	/* (non-Javadoc)
	 * @see com.valdador.pwfl.audit.formatter.Formatter#format(java.util.HashMap)
	 */
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map) {
		try {
			String parameterId = map.get(KEY);
			String type = map.get(TYPE);
			String value = map.get(VALUE);
			// No conversion happens. Missing input keys become null values, so the map always has
			// all three entries unless an exception occurs.
			LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
			formattedMap.put(AuditParamsNames.SYSTEM_PARAMETER_KEY.toString(), parameterId);
			formattedMap.put(AuditParamsNames.SYSTEM_PARAMETER_TYPE.toString(), type);
			formattedMap.put(AuditParamsNames.SYSTEM_PARAMETER_VALUE.toString(), value);
			return formattedMap;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return new LinkedHashMap<String,String>();
		}
	}

}
