/*
 * Exposes OneDrive operations on archived workflow files by file id. Each path loads the WfFile
 * through FileService and passes it to OneDriveInternalService, which does the OneDrive work.
 * Granting access checks the file out to the user once the grants succeed. Reading content returns
 * a stream, and pulling content back into the archive runs in one Spring transaction.
 */
package com.valdador.pwfl.form.document.graphapi.onedrive;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.microsoft.graph.onedrive.service.OneDriveInternalService;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemContentFormat;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveItemGrantDto;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.OneDriveService;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveFileNotExistsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveRemoveGrantsException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Provides(OneDriveService.class)
public class OneDriveServiceImpl implements OneDriveService {

    private final OneDriveInternalService oneDriveInternalService;

    private final FileService fileService;

    /**
     * Spring injects both services through this only constructor, and they are never reassigned
     * afterwards.
     */
    public OneDriveServiceImpl(OneDriveInternalService oneDriveInternalService, FileService fileService) {
        this.oneDriveInternalService = oneDriveInternalService;
        this.fileService = fileService;
    }

    public void addGrantsToOneDriveFile(String userName, Long fileId, List<OneDriveItemGrantDto> grants) throws IOException, OneDriveFileNotExistsException, OneDriveAddGrantsException, OneDriveRemoveGrantsException {

        // Passes false, so track changes stay off unless a caller asks for them through the
        // four-argument overload.
        addGrantsToOneDriveFile(userName, fileId, grants, false);
    }

    public void addGrantsToOneDriveFile(String userName, Long fileId, List<OneDriveItemGrantDto> grants, Boolean enableTrackChanges) throws IOException, OneDriveFileNotExistsException, OneDriveAddGrantsException, OneDriveRemoveGrantsException {

        WfFile file = fileService.getFile(fileId);

        oneDriveInternalService.addGrantsToOneDriveFile(file, grants, enableTrackChanges);

        // Reached only after the grants call returns, so a failure there leaves the file not
        // checked out.
        fileService.checkOut(fileId, userName);
    }

    public void removeGrantsFromOneDriveFile(Long fileId) throws OneDriveFileNotExistsException, OneDriveRemoveGrantsException {

        WfFile file = fileService.getFile(fileId);

        oneDriveInternalService.removeGrantsFromOneDriveFile(file);
    }

    /**
     * Lookup and update run in one transaction. Spring's default rules roll back only on unchecked
     * exceptions, so checked ones thrown here do not trigger a rollback.
     */
    @Transactional
    public Long updateFileContentFromOneDrive(String userName, Long fileId, String processId, String activityId) throws Exception {

        WfFile file = fileService.getFile(fileId);

        return oneDriveInternalService.updateFileContentFromOneDrive(file, processId, activityId, userName);
    }

    public void deleteFileFromOneDrive(Long fileId, boolean deleteGrantsFromDataBase) throws OneDriveFileNotExistsException {

        WfFile file = fileService.getFile(fileId);

        // The flag is handed through unchanged, and the internal service decides whether stored
        // grant records are removed as well.
        oneDriveInternalService.deleteFileFromOneDrive(file, deleteGrantsFromDataBase);
    }

    public InputStream getOneDriveFileContent(Long fileId, OneDriveItemContentFormat format) throws IOException {

        WfFile file = fileService.getFile(fileId);

        // The stream goes to the caller as it is and nothing here closes it, so the caller owns
        // it.
        return oneDriveInternalService.getOneDriveFileContent(file, format);
    }

    public void changeFileOnOneDrive(Long fileId) throws IOException {

        WfFile file = fileService.getFile(fileId);

        oneDriveInternalService.changeFileOnOneDrive(file);
    }
}
