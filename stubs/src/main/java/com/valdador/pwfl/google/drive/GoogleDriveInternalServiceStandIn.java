/*
 * Stand-in for Google Drive (a server this program cannot reach), at the seam the code already
 * has, GoogleDriveInternalService. It keeps the content of the files put "on Drive" in memory,
 * not their grants; users edit nothing there, so a file comes back with the content it was given,
 * and there is no Drive to link a file to.
 */
package com.valdador.pwfl.google.drive;

import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.workflow.form.documentview.google.drive.GoogleDriveFileGrantDto;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveFileDoesNotExistException;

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
public class GoogleDriveInternalServiceStandIn implements GoogleDriveInternalService {

	/** The content of each file put there, by file id. */
	private final Map<Long, byte[]> files = new ConcurrentHashMap<>();

	@Autowired
	private FileService fileService;

	private byte[] existing(WfFile file) throws GoogleDriveFileDoesNotExistException {
		byte[] content = files.get(file.getId());
		if (content == null) {
			throw new GoogleDriveFileDoesNotExistException(file.getId());
		}
		return content;
	}

	@Override
	public void addGrantsToGoogleDriveFile(WfFile file, List<GoogleDriveFileGrantDto> grants) throws IOException {
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), IOUtils.toByteArray(in));
		}
	}

	@Override
	public void removeGrantsFromGoogleDriveFile(WfFile file) throws GoogleDriveFileDoesNotExistException {
		existing(file);
	}

	@Override
	public Long updateFileContentFromGoogleDrive(WfFile file, String processId, String activityId, String userName)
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
	public void deleteFileFromGoogleDrive(WfFile file) throws IOException {
		files.remove(file.getId());
	}

	@Override
	public String generateGoogleDriveFileLink(WfFile file) throws IOException {
		throw new IOException("No Google Drive server to link file " + file.getId() + " to");
	}

}
