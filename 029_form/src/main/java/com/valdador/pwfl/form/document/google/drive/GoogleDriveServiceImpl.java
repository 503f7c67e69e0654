/*
 * Exposes Google Drive operations on archived workflow files by file id. Each method loads the
 * WfFile through FileService and hands it to GoogleDriveInternalService, which does the Drive
 * work. Granting access also checks the file out to the user afterwards, and pulling content back
 * runs in one Spring transaction.
 */
package com.valdador.pwfl.form.document.google.drive;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.google.drive.GoogleDriveInternalService;
import com.valdador.pwfl.workflow.form.documentview.google.drive.GoogleDriveFileGrantDto;
import com.valdador.pwfl.workflow.form.documentview.google.drive.GoogleDriveService;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveFileDoesNotExistException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveRemoveGrantsException;

import java.io.IOException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Provides(GoogleDriveService.class)
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class GoogleDriveServiceImpl implements GoogleDriveService {

    private final GoogleDriveInternalService googleDriveInternalService;

    private final FileService fileService;

    public void addGrantsToGoogleDriveFile(String userName, Long fileId, List<GoogleDriveFileGrantDto> grants) throws IOException, GoogleDriveRemoveGrantsException, GoogleDriveAddGrantsException, GoogleDriveFileDoesNotExistException {

        WfFile file = fileService.getFile(fileId);

        // Grants are applied before the checkout, so if this call throws, the file is not checked
        // out to the user.
        googleDriveInternalService.addGrantsToGoogleDriveFile(file, grants);

        fileService.checkOut(fileId, userName);
    }

    public void removeGrantsFromGoogleDriveFile(Long fileId) throws GoogleDriveRemoveGrantsException, GoogleDriveFileDoesNotExistException {

        WfFile file = fileService.getFile(fileId);

        googleDriveInternalService.removeGrantsFromGoogleDriveFile(file);
    }

    /**
     * The lookup and the content update share one transaction. Under Spring's default rules only
     * unchecked exceptions roll it back, not the checked ones this Exception clause lets through.
     */
    @Transactional
    public Long updateFileContentFromGoogleDrive(String userName, Long fileId, String processId, String activityId) throws Exception {

        WfFile file = fileService.getFile(fileId);

        return googleDriveInternalService.updateFileContentFromGoogleDrive(file, processId, activityId, userName);
    }

    public void deleteFileFromGoogleDrive(Long fileId) throws IOException {

        WfFile file = fileService.getFile(fileId);

        googleDriveInternalService.deleteFileFromGoogleDrive(file);
    }
}
