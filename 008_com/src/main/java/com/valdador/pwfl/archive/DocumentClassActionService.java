/*
 * Finds DocumentClassAction records by Long id and runs actions for a WfDocument on a document
 * event, either within a process activity or in the archive.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.support.BaseFinder;

public interface DocumentClassActionService extends BaseFinder<DocumentClassAction, Long> {

	void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processDefId, String activityDefId);
	
	
	/**
	 * Same as the four-argument form, but also takes the invokeForNewVersion flag.
	 */
	void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processDefId, String activityDefId, Boolean invokeForNewVersion);
	
	
	void executeArchiveActions(WfDocument document, DocumentEventTypes eventType);
	
	void executeArchiveActions(WfDocument document, DocumentEventTypes eventType, Boolean invokeForNewVersion);
	
	
}
