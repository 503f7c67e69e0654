package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;

/**
 * Adds, changes, deletes, attaches and detaches WfDocument objects. Versions are addressed by
 * documentId plus version.
 */
public interface DocumentService {
	
	WfDocument addDocument(DocumentDefinition definition);
	
	/**
	 * Same input as addDocument, but returns result metadata rather than the document.
	 */
	AddDocumentResultMeta addDocumentWithMetaResult(DocumentDefinition definition);

	/**
	 * Gets WfDocument by documentId. If version is null documentId behaves as FileId
	 * @param documentId documentId
	 * @param version version
	 * @return
	 */
	WfDocument getDocument(Long documentId, Long version);

	void updateDocument(WfDocument document);

	void deleteDocument(Long documentId, Long version);

	void deleteDocument(WfDocument document);

	/**
	 * Unlike deleteDocument(WfDocument), this covers every version of the document.
	 */
	void deleteAllDocumentVersions(WfDocument document);

	/**
	 * Takes the process id as a Long, while the WfDocument overloads take it as a String.
	 */
	void detachDocumentFromProcess(Long documentId, Long processId, String activityId);

	void detachDocumentFromProcess(WfDocument document, String processId);

	void detachDocumentFromActivity(WfDocument document, String processId, String activityId);

	/**
	 * Only this id-based overload takes a variableName.
	 */
	void attachDocumentToProcess(Long documentId, Long processId, String activityId, String variableName, String userName);

	void attachDocumentToProcess(WfDocument document, String processId, String activityId, String userName);

	/**
	 * Get newst version of document
	 * @param documentId
	 * @return
	 */
	WfDocument getDocument(Long documentId);

	/**
	 * 
	 * @param document
	 * @param processId
	 * @param activityId
	 * @param userName
	 * @param removeSnapshot - removes old document if exists
	 */
	void attachDocumentToProcess(WfDocument document, String processId, String activityId, String userName, boolean removeSnapshot);

}
