package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * File-level counterpart to DocumentService. Index maps are keyed by index id unless a method
 * converts them.
 */
public interface FileService {

	WfFile getFile(Long fileId, String... fields);

    void updateFile(WfFile file);

    void deleteFile(Long fileId);

    void detachFileFromProcess(Long fileId, String userName);

    void detachFileFromActivity(Long fileId, String processId, String activityId);
    
    void detachFilesFromActivity(List<Long> fileIds, String processId, String activityId);

    WfFileVersion getVersionForFile(Long fileId);

    WfFileVersion getFileVersion(Long versionId);

    void changeFileIndexes(Long fileId, Map<Long, Object> indexes);

	/**
	 * Changes file's indexes.
	 *
	 * @param fileId - file's ID
	 * @param indexes - modified indexes <IndexId, IndexValue>
	 * @param useActualVersionID - flag to indicate if newest version of file, instead of specified one should be update
	 * 							   (true - uses actual newest version ID, false - uses specified file's ID to update indexes)
	 */
	void changeFileIndexes(Long fileId, Map<Long, Object> indexes, boolean useActualVersionID);
	
	/**
	 * forceVersioning is passed explicitly. The boolean result reports the outcome of the change.
	 */
	boolean changeFileIndexesWithResult(Long fileId, Map<Long, Object> indexes, boolean forceVersioning);
	
	boolean changeFileIndexesWithResult(Long fileId, Map<Long, Object> indexes, boolean forceVersioning, boolean useActualVersionID);
	
	/**
	 * Overload without skipEmpty. The variant below lets empty values be skipped.
	 */
	Map<Long, Object> convertIndexTypes(Map<Long, Object> indexValues, long documentClassId);
	
	Map<Long, Object> convertIndexTypes(Map<Long, Object> indexValues, long documentClassId, boolean skipEmpty);
	
	/**
	 * Converts a name-keyed index map to an id-keyed one for the given document class.
	 * convertIndexIds does the reverse.
	 */
	Map<Long, Object> convertIndexNames(Map<String, Object> indexValues, long documentClassId);
	
	Map<String, Object> convertIndexIds(Map<Long, Object> indexValues, long documentClassId);

    Map<String, Object> getIndexData(long fileId, long processInstanceId);

    /**
     * Check-out, cancelCheckOut and checkIn form one cycle on a file.
     */
    void checkOut(Long fileId, String userNamme);

    void cancelCheckOut(Long fileId);

    /**
     * Same signature as FileSaver.checkIn, which is also reachable through getFileSaver.
     */
    public Long checkIn(DocumentDefinition definition, Long fileId, String userName) throws Exception;

    FileSaver getFileSaver();

	/**
	 * Takes the newest file id and the current version id as separate arguments.
	 */
	Map<Long, Object> getFileIndexes(Long newestFileId, Long currentVersionId);

	List<FileAction> getFileActions(String username, WfFile file);
	InputStream getFileInputStream(Long fileId);
	/**
	 * Takes the file id as a String, unlike the Long ids used elsewhere.
	 */
	boolean validateFileExistsAndHasRightsToIt(String fileId);

    /**
     * Gets the number of files without GUID in document class.
     *
     * @param documentClassId The document class ID.
     * @return The number of files without GUID in document class.
     */
    long countFilesWithoutGuid(Long documentClassId);

    /**
     * Returns the newest version of the file with given file id. If there is no other version than the given file id,
     * returns same file id.
     *
     * @param fileId searched file's version id
     * @return newest version id for given file id
     */
    Long getNewestVersionFileId(Long fileId);

}
