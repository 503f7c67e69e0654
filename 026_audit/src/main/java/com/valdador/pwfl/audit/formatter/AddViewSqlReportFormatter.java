/*
 * Turns the raw audit parameters of a saved view SQL report into an ordered map of display labels
 * and values. A non-blank SQL query is recorded instead of the view id, never both. The two flags
 * default to FALSE when blank and are then turned into localized messages. Any exception is logged
 * and yields an empty map rather than a partial one.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Formatter parametrów audytu raportów SQL widoków
 */
public class AddViewSqlReportFormatter extends Formatter {
	public static Logger log = Logger.getLogger(AddViewSqlReportFormatter.class);

	private final String viewIdKey = "viewId";
	private final String sqlQueryKey = "sqlQuery";
	private final String reportNameKey = "reportName";
	private final String reportDescriptionKey = "reportDescr";		
	private final String canFilterResultKey = "canFilterResult";
	private final String showFormOnResultKey = "showFormOnResult";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> params) {
		LinkedHashMap<String, String> formattedParams;
		try {
			
			String viewId = params.get(viewIdKey);
			String sqlQuery = params.get(sqlQueryKey);
			String canFilterResult = params.get(canFilterResultKey);
			String showFormOnResult = params.get(showFormOnResultKey);
			
			// Must run before the message lookups below, because a null flag would make
			// toUpperCase throw and empty the whole result.
			canFilterResult = validateBooleanParam(canFilterResult);
			showFormOnResult = validateBooleanParam(showFormOnResult);
		

			formattedParams = new LinkedHashMap<String, String>();
			
			// A query of only whitespace counts as blank, so such a record falls back to the view
			// id.
			if(StringUtils.isNotBlank(sqlQuery)){
				formattedParams.put(AuditParamsNames.QUERY.toString(), sqlQuery);
			}
			else{
				formattedParams.put(AuditParamsNames.VIEW_ID.toString(), viewId);
			}
			formattedParams.put(AuditParamsNames.REPORT_NAME.toString(), params.get(reportNameKey));
			formattedParams.put(AuditParamsNames.REPORT_DESCR.toString(), params.get(reportDescriptionKey));
			// The flag is upper-cased into a message key, e.g. "true" becomes
			// AUDIT_PARAM_VALUE_TRUE and a blank flag becomes AUDIT_PARAM_VALUE_FALSE.
			formattedParams.put(AuditParamsNames.REPORT_CAN_FILTER.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(canFilterResult.toUpperCase())));
			formattedParams.put(AuditParamsNames.REPORT_SHOW_FORM.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(showFormOnResult.toUpperCase())));


		} catch (Exception e) {
			log.error(e.getMessage(), e);
			formattedParams = new LinkedHashMap<String, String>();
		}
		return formattedParams;
	}
	//pusta wartosc parametru traktowana jest jako FALSE
	private String validateBooleanParam(String param){
		if(StringUtils.isBlank(param))
			param="FALSE";
		return param;
	}
}
