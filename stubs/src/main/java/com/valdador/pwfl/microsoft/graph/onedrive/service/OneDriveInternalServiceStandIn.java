/*
 * Stand-in for OneDrive behind Microsoft Graph (a server this program cannot reach), at the seam
 * the code already has, OneDriveInternalService. It keeps the files put "on OneDrive" in memory
 * with their grants; users edit nothing there, so a file comes back with the content it was
 * given, and a content format other than the original is not converted.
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

	private record DriveFile(byte[] content, List<OneDriveItemGrantDto> grants) {
	}

	private final Map<Long, DriveFile> files = new ConcurrentHashMap<>();

	@Autowired
	private FileService fileService;

	private DriveFile existing(WfFile file) throws OneDriveFileNotExistsException {
		DriveFile driveFile = files.get(file.getId());
		if (driveFile == null) {
			throw new OneDriveFileNotExistsException(file.getId());
		}
		return driveFile;
	}

	@Override
	public void addGrantsToOneDriveFile(WfFile file, List<OneDriveItemGrantDto> grants, Boolean enableTrackChanges)
			throws IOException {
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), new DriveFile(IOUtils.toByteArray(in), List.copyOf(grants)));
		}
	}

	@Override
	public void removeGrantsFromOneDriveFile(WfFile file) throws OneDriveFileNotExistsException {
		files.put(file.getId(), new DriveFile(existing(file).content(), List.of()));
	}

	@Override
	public Long updateFileContentFromOneDrive(WfFile file, String processId, String activityId, String userName)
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
	public void changeFileOnOneDrive(WfFile file) throws IOException {
		DriveFile driveFile = files.get(file.getId());
		try (InputStream in = fileService.getFileInputStream(file.getId())) {
			files.put(file.getId(), new DriveFile(IOUtils.toByteArray(in), driveFile != null ? driveFile.grants() : List.of()));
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
			return new ByteArrayInputStream(existing(file).content());
		} catch (OneDriveFileNotExistsException e) {
			throw new IOException(e);
		}
	}

}
