package com.valdador.pwfl.microsoft.graph.onedrive.service;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemContentFormat;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemGrantDto;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveFileNotExistsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveRemoveGrantsException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * OneDrive (through Microsoft Graph) as the document views use it: a file of the archive is put
 * on OneDrive for the users granted to it, and what they changed there comes back as a new
 * version.
 */
public interface OneDriveInternalService {

	void addGrantsToOneDriveFile(WfFile file, List<OneDriveItemGrantDto> grants, Boolean enableTrackChanges)
			throws IOException, OneDriveFileNotExistsException, OneDriveAddGrantsException,
			OneDriveRemoveGrantsException;

	void removeGrantsFromOneDriveFile(WfFile file) throws OneDriveFileNotExistsException, OneDriveRemoveGrantsException;

	/**
	 * Stores the content the file has on OneDrive as its new version and answers that version's
	 * file id.
	 */
	Long updateFileContentFromOneDrive(WfFile file, String processId, String activityId, String userName)
			throws Exception;

	/**
	 * Puts the archive's current content of the file on OneDrive in place of what is there.
	 */
	void changeFileOnOneDrive(WfFile file) throws IOException;

	void deleteFileFromOneDrive(WfFile file, boolean deleteGrantsFromDataBase) throws OneDriveFileNotExistsException;

	InputStream getOneDriveFileContent(WfFile file, OneDriveItemContentFormat format) throws IOException;

	/**
	 * Whether the file on OneDrive was changed within the given number of seconds.
	 */
	boolean shouldRefreshDocumentFromOneDrive(WfFile file, Long wasModifiedNoMoreThanSecondsAgo);

	String generateLinkToOneDriveFilePreview(WfFile file) throws IOException;

	String generateLinkToOneDriveFile(WfFile file, String userName) throws IOException;

}
