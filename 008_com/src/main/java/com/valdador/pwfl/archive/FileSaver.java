/*
 * Adds files from a DocumentDefinition, attaches them to process activities and checks in new
 * content for an existing file on behalf of a user.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.AddFileResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;

public interface FileSaver {
	
	WfFile attachFileToProcess(Long fileId, String processId, String activityId, String userName);
	
	WfFile updateAttachedFileToProcess(Long fileId, Long versionId, String userName);
	
	WfFile addFile(DocumentDefinition definition);
	
	AddFileResultMeta addFileWithMetaResult(DocumentDefinition definition);
	
	/**
	 * Unlike the other methods it declares a generic checked Exception, so every caller must
	 * handle or rethrow it.
	 */
	public Long checkIn(DocumentDefinition definition, Long fileId, String userName) throws Exception;
	
	WfFile attachFileToProcess(Long fileId, String processId, String activityId, String userName, boolean removeSnapshot);
}
