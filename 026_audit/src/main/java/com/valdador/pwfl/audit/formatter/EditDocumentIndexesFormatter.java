/*
 * Describes an edit of a document's index values by naming its document class and file. The class
 * id is resolved to a class name through the document class service. If no class is found, the raw
 * id is recorded instead, and a blank id leaves its entry out.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class EditDocumentIndexesFormatter extends Formatter {

	private final String documentClassIdKey = "docclassId";
	private final String fileIdKey = "fileId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String fileIdId = map.get(fileIdKey);
			String documentClassId = map.get(documentClassIdKey);
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			if (StringUtils.isNotBlank(documentClassId)) {
				DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
				// Long.valueOf throws NumberFormatException for a non-numeric id such as "abc".
				// The catch below then returns an empty map, so the file id is not recorded
				// either.
				DocumentClass documentClass = documentClassService.get(Long.valueOf(documentClassId));
				if (documentClass != null) {
					formattedMap.put(AuditParamsNames.DOC_CLASS_NAME.toString(), documentClass.getName());
				} else {
					formattedMap.put(AuditParamsNames.DOC_CLASS_ID.toString(), documentClassId);
				}
			}
			if (StringUtils.isNotBlank(fileIdId)) {
				formattedMap.put(AuditParamsNames.FILE_ID.toString(), fileIdId);
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
