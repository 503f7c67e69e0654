/*
 * Stand-in for OneDrive behind Microsoft Graph (a server this program cannot reach), at the seam
 * the code already has, OneDriveInternalService. It keeps the content of the files put "on
 * OneDrive" in memory, not their grants; users edit nothing there, so a file comes back with the
 * content it was given (no file there is ever changed since it was put there), a content format
 * other than the original is not converted, and there is no OneDrive to link a file to.
 */
package com.valdador.pwfl.microsoft.graph.onedrive.service;

import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemContentFormat;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemGrantDto;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveFileNotExistsException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OneDriveInternalServiceStandIn implements OneDriveInternalService {

	/** The content of each file put there, by file id. */
	private final Map<Long, byte[]> files = new ConcurrentHashMap<>();

	@Autowired
	private FileService fileService;

	private byte[] existing(WfFile file) throws OneDriveFileNotExistsException {
		byte[] content = files.get(file.getId());
		if (content == null) {
			throw new OneDriveFileNotExistsException(file.getId());
		}
		return content;
	}

	@Override
	public void addGrantsToOneDriveFile(WfFile file, List<OneDriveItemGrantDto> grants, Boolean enableTrackChanges)
			throws IOException {
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), IOUtils.toByteArray(in));
		}
	}

	@Override
	public void removeGrantsFromOneDriveFile(WfFile file) throws OneDriveFileNotExistsException {
		existing(file);
	}

	@Override
	public Long updateFileContentFromOneDrive(WfFile file, String processId, String activityId, String userName)
			throws Exception {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setInputStream(new ByteArrayInputStream(existing(file)));
		definition.setFileName(file.getFileName());
		definition.setUserName(userName);
		definition.setProcessId(processId);
		definition.setActivityId(activityId);
		return fileService.checkIn(definition, file.getId(), userName);
	}

	@Override
	public void changeFileOnOneDrive(WfFile file) throws IOException {
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), IOUtils.toByteArray(in));
		}
	}

	@Override
	public void deleteFileFromOneDrive(WfFile file, boolean deleteGrantsFromDataBase)
			throws OneDriveFileNotExistsException {
		existing(file);
		files.remove(file.getId());
	}

	@Override
	public InputStream getOneDriveFileContent(WfFile file, OneDriveItemContentFormat format) throws IOException {
		try {
			return new ByteArrayInputStream(existing(file));
		} catch (OneDriveFileNotExistsException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean shouldRefreshDocumentFromOneDrive(WfFile file, Long wasModifiedNoMoreThanSecondsAgo) {
		return false;
	}

	@Override
	public String generateLinkToOneDriveFilePreview(WfFile file) throws IOException {
		throw new IOException("No OneDrive server to link file " + file.getId() + " to");
	}

	@Override
	public String generateLinkToOneDriveFile(WfFile file, String userName) throws IOException {
		return generateLinkToOneDriveFilePreview(file);
	}

}
