/*
 * Formats the deletion of a document class action. The class is named when it can be found, with
 * its raw id as a fallback, followed by the action id. Any exception is logged and gives an empty
 * map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The Class DeleteDocClassActionFormatter.
 */
public class DeleteDocClassActionFormatter extends Formatter {

	/**
	 * The Constant log.
	 */
	public static Logger log = Logger
			.getLogger(DeleteDocClassActionFormatter.class);

	/**
	 * Parametry.
	 */

	private final String docclassIdKey = "docclassId";

	private final String actionIdKey = "actionId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			/** pobranie parametrow z mapy. */
			String docclassId = map.get(docclassIdKey);

			/** uzupelnienie mapy. */
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			DocumentClassService documentClassService = ServiceFactory
					.getDocumentClassService();
			// A null or non-numeric docclassId makes Long.valueOf throw, so the catch returns an
			// empty map.
			DocumentClass documentClass = documentClassService.get(Long
					.valueOf(docclassId));
			if (documentClass != null) {
				formattedMap.put(AuditParamsNames.DOC_CLASS_NAME.toString(),
						documentClass.getName());
			} else {
				formattedMap.put(AuditParamsNames.DOC_CLASS_ID.toString(),
						docclassId);
			}
			// The action id is added after the class entry whichever branch ran.
			formattedMap.put(AuditParamsNames.DOC_CLASS_ACTION_ID.toString(),
					map.get(actionIdKey));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

}
