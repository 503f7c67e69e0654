/*
 * Stand-in for Google Drive (a server this program cannot reach), at the seam the code already
 * has, GoogleDriveInternalService. It keeps the files put "on Drive" in memory with their grants;
 * users edit nothing there, so a file comes back with the content it was given.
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

	private record DriveFile(byte[] content, List<GoogleDriveFileGrantDto> grants) {
	}

	private final Map<Long, DriveFile> files = new ConcurrentHashMap<>();

	@Autowired
	private FileService fileService;

	private DriveFile existing(WfFile file) throws GoogleDriveFileDoesNotExistException {
		DriveFile driveFile = files.get(file.getId());
		if (driveFile == null) {
			throw new GoogleDriveFileDoesNotExistException(file.getId());
		}
		return driveFile;
	}

	@Override
	public void addGrantsToGoogleDriveFile(WfFile file, List<GoogleDriveFileGrantDto> grants) throws IOException {
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), new DriveFile(IOUtils.toByteArray(in), List.copyOf(grants)));
		}
	}

	@Override
	public void removeGrantsFromGoogleDriveFile(WfFile file) throws GoogleDriveFileDoesNotExistException {
		files.put(file.getId(), new DriveFile(existing(file).content(), List.of()));
	}

	@Override
	public Long updateFileContentFromGoogleDrive(WfFile file, String processId, String activityId, String userName)
			throws Exception {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setInputStream(new ByteArrayInputStream(existing(file).content()));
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

}
