/*
 * Formats the parameters of uploading a file from disk into process documents. It names where the
 * file went, either by process and activity names or by document class, then adds the description
 * and comment. Any exception is logged and gives an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.audit.object.ActivityDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Klasa formatująca parametry dla checkin.HandleUploadFile.
 * Dodający plik z dysku do dokumentów w procesie.
 */
public class CheckInDocumentFormatter extends Formatter {
	/**
	 * Standardowy obiekt Loggera.
	 */
	public static Logger log = Logger.getLogger(CheckInDocumentFormatter.class);

	/**
	 * Parametry.
	 */
	  
	private final String processIdKey = "processId";

	private final String activityIdKey = "activityId";
	
	private final String documentClassIdKey = "docclassId";
	
	private final String descriptionKey = "description";
	
	private final String commentKey = "comment";
	 
	 
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
	try{ 
	/** pobranie parametrow z mapy. */
	String processId = map.get(processIdKey);
	String activityId = map.get(activityIdKey);
	String description = map.get(descriptionKey);
	String comment = map.get(commentKey);
	String documentClassId = map.get(documentClassIdKey);
	/** uzupelnienie mapy. */
	LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
	
    // Both processId and activityId must be non-blank to use the activity context. If either is
    // blank, the document class is tried instead. If neither applies, only description and comment
    // are added.
    if(StringUtils.isNotBlank(processId) && StringUtils.isNotBlank(activityId)) {
    	
    	// ActivityDef resolves the display names of the process and activity from their ids.
    	ActivityDef activityDef = new ActivityDef(processId, activityId);
    	formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), activityDef.getProcessName());
    	formattedMap.put(AuditParamsNames.ACTIVITY_NAME.toString(), activityDef.getActivityName());
    	
    }else if (StringUtils.isNotBlank(documentClassId)) {
    	DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
    	// A non-numeric docclassId makes Long.valueOf throw, and the catch returns an empty map.
    	DocumentClass documentClass = documentClassService.get(Long.valueOf(documentClassId));
    	if(documentClass != null) {
    		formattedMap.put(AuditParamsNames.DOC_CLASS_NAME.toString(), documentClass.getName());	
    	} else {
    		// When no class is found for the id, the raw id is shown instead of a name.
    		formattedMap.put(AuditParamsNames.DOC_CLASS_ID.toString(), documentClassId);
    	}
   } 
	/** uzupelnienie mapy. */
	formattedMap.put(AuditParamsNames.UPLOADED_FILE_DESCR.toString(), description);
	// Description and comment are always added last, even when null.
	formattedMap.put(AuditParamsNames.COMMENT.toString(), comment);
	return formattedMap;
		}catch(Exception e){
		log.error(e.getMessage(), e);
		return new LinkedHashMap<String,String>();
		}
	} 
	 
}
