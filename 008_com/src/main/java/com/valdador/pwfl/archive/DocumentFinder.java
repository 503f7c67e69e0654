package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Map;

/**
 * This interface gives you a way of fetching and searching
 * Wf*Document's from server.
 */
public interface DocumentFinder {

	/**
	 * Gets WfDocument by documentId. If version is null documentId behaves as FileId
	 * @param documentId documentId
	 * @param version version
	 * @return
	 */
	WfDocument getDocument(Long documentId, Long version);
	
	/**
	 * Finds WfDocument by fileId
	 * @param fileId
	 * @param version
	 * @return
	 */
	WfDocument findByFileId(Long fileId, Long version);
	
	/**
	 * Get WfDocument by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param filters Index values for searching
	 * @return
	 */
	WfDocument findOneByIndexes(Long documentClassId, List<IndexFilter> filters);
	
	/**
	 * Get WfDocument by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param filters Index values for searching
	 * @param sorters Sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> filters, List<Sorter> sorters, Integer start, Integer limit, String... fields);

	/**
	 * Get WfDocuments by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param indexes
	 * @param filters Index values for searching
	 * @param sorters Sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	List<WfDocument> findByIndexes(Long documentClassId, List<DocumentClassIndex> indexes, List<IndexFilter> filters, List<Sorter> sorters, Integer start, Integer limit, String... fields);

	/**
	 * Get WfDocuments by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param username Username for whom documents are and whose active tasks should be considered in
	 * @param filters Index values for searching
	 * @param sorters Sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	CountedResult<WfDocument> findByIndexesForUser(String username, Long documentClassId, List<IndexFilter> filters, List<Sorter> sorters, Integer start, Integer limit, String... fields);

	/**
	 * Get WfDocuments by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param username Username for whom documents are and whose active tasks should be considered in
	 * @param indexes
	 * @param filters Index values for searching
	 * @param sorters Sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	List<WfDocument> findByIndexesForUser(String username, Long documentClassId, List<DocumentClassIndex> indexes, List<IndexFilter> filters, List<Sorter> sorters, Integer start, Integer limit, String... fields);

	/**
	 * Get WfDocuments by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param indexValues Index values for searching
	 * @param sorters sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	CountedResult<WfDocument> findByIndexes(Long documentClassId, Map<Long, Object> indexValues, List<Sorter> sorters,
            Integer start, Integer limit, String... fields);

	/**
	 * Get WfDocuments by index values.
	 * 
	 * @param documentClassId DocumentClass ID to search in
	 * @param username Username
	 * @param indexValues Index values for searching
	 * @param sorters sort results
	 * @param start
	 * @param limit
	 * @param fields Upper Fields to join
	 * @return
	 */
	CountedResult<WfDocument> findByIndexesForUser(String username, Long documentClassId, Map<Long, Object> indexValues,
            List<Sorter> sorters, Integer start, Integer limit, String... fields);
	
	/**
	 * Find documents from process and activity
	 * @param processId
	 * @param activityId
	 * @param fields Additional object to join
	 * @return
	 */
	List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String... fields);
	
	/**
	 * Find documents from process
	 * @param processId
	 * @param fields Additional object to join
	 * @return
	 */
	List<WfDocument> getDocumentsFromProcess(String processId, String... fields);
	
	/**
	 * Find documents from process and document class
	 * @param processId
	 * @param documentClassName
	 * @param fields Additional object to join
	 * @return
	 */
	List<WfDocument> getDocumentsFromProcessAndClass(String processId, String documentClassName, String... fields);
	
	/**
	 * Find documents from opened activities
	 * @param processId
	 * @param fields Additional object to join
	 * @return
	 */
	List<WfDocument> getDocumentsFromOpenedActivities(String processId, String... fields);

	
	/**
	 * Find documents expired documents
	 * @return
	 */
	List<WfDocument> findExpiredDocuments();

	/**
	 * Counts documents for each of the given processes.
	 * @param processIds
	 * @return
	 */
	List<ProcessDocumentCount> getDocumentCountForProcesses(List<String> processIds);

	/**
	 * Counts documents for each of the given activities.
	 * @param activities
	 * @return
	 */
	List<ActivityDocumentCount> getDocumentCountForActivities(List<ProcessActivity> activities);

}
