package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Basic WfFile lookups by Long id come from BaseFinder.
 */
public interface FileFinder extends BaseFinder<WfFile, Long> {

    /**
     * indexValues is keyed by index id, matching the index maps in FileService.
     */
    List<WfFile> findByIndexes(Map<Long, Object> indexValues, Long documentClassId);

    List<WfFile> findByIndexes(Map<Long, Object> indexValues, Long documentClassId, Integer start, Integer limit);

    /**
     * Counted form of the paged lookup above. It returns the total alongside the requested page.
     */
    CountedResult<WfFile> findByIndexesCounted(Map<Long, Object> indexValues, Long documentClassId, Integer start, Integer limit);
    
    CountedResult<WfFile> findByDocumentClassName(String documentClassName, Integer start, Integer limit);
    
    /**
     * Takes a file id. getFileVersion below takes a version id instead, and the two must not be
     * mixed.
     */
    WfFileVersion getVersionForFile(Long fileId);

    WfFileVersion getFileVersion(Long versionId);

    /**
     * Unsorted overload. The FileSorter variant below gives a defined order.
     */
    List<WfFile> getDocumentsFromActivity(String processId, String activityId, String... fields);

    /**
     * Extended method to get sorted collection of documents related with activity.
     *
     * @param sorter  Sorting options for file collection
     * @return Sorted file collection
     */
    List<WfFile> getDocumentsFromActivity(String processId, String activityId, FileSorter sorter, String... fields);

    List<WfFile> getDocumentsFromProcess(String processId, String... fields);

    List<WfFile> getDocumentsFromProcess(String processId, FileSorter sorter, String... fields);

    List<WfFile> getDocumentsFromProcessAndClass(String processId, String documentClassName, String... fields);

    List<WfFile> getDocumentsFromOpenedActivities(String processId, String... fields);

    List<WfFile> getDocumentsFromOpenedActivities(String processId, FileSorter sorter, String... fields);

    List<WfFileVersion> getAllVersionsForFile(Long fileId);

    /**
     * Gets all documents from document class using "in" restriction.
     * @param className document class name
     * @return
     */
    List<WfFile> getAllDocumentsFromDocumentClass(String className);

    /**
     * Gets all documents from document class using PagedList.
     * @param className document class name
     * @param start
     * @param limit
     * @return
     */
	List<WfFile> getDocumentsFromDocumentClass(String className, Integer start, Integer limit);

	/**
	 * Get all files for give document class without assigned guid 
	 * @param documentClassId
	 * @return
	 */
	List<WfFile> getDocumentsWithoutGuidFromDocumentClass(long documentClassId, @Nullable Integer limit);

    /**
     * Counts are returned as Long, for a whole process or, in the next method, for one of its
     * activities.
     */
    Long getDocumentsFromProcessCount(String processId);

    Long getDocumentsFromActivityCount(String processId, String activityId);
    
    /**
     * Files that still lack a GUID, as listed by getDocumentsWithoutGuidFromDocumentClass, cannot
     * be found this way.
     */
    WfFile findByGuid(UUID guid);

    /**
     * Returns all document class ids containing files in given process definition scopes.
     *
     * @param processIds base scopes (process definitions) for searching
     * @return
     */
    Set<Long> getDistinctDocClassIdsForProcesses(Set<String> processIds);

    /**
     * Returns all document class ids containing files in given activity definition scopes.
     *
     * @param activityIds base scopes (activity definitions) for searching
     * @return
     */
    Set<Long> getDistinctDocClassIdsForActivities(Set<String> activityIds);

}
