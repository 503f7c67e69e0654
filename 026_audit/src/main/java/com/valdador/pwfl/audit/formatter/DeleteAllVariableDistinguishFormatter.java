/*
 * Reports the view id for deleting all distinguishing variables, as a single-entry map. Errors are
 * logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class DeleteAllVariableDistinguishFormatter.
 */
public class DeleteAllVariableDistinguishFormatter extends Formatter {

	/**
	 * The Constant log.
	 */
	private static final Logger log = LoggerFactory.getLogger(DeleteAllVariableDistinguishFormatter.class);
	
	/**
	 * The view id.
	 */
	private final String viewId = "viewId";
	
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
		try {
			LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
			// A missing viewId gives a null value rather than an error.
			formattedMap.put(AuditParamsNames.VIEW_ID.toString(), map.get(viewId));
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String,String>();
		}
	}
}
