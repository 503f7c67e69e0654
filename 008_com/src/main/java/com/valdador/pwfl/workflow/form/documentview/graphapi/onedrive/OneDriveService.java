/*
 * Contract for sharing, refreshing, replacing, deleting and reading a document stored on OneDrive.
 * Most methods take the internal Long file id, but changeFileOnOneDrive and deleteFileFromOneDrive
 * take a file hash instead. The grant methods declare separate checked exceptions for a missing
 * file, a failed add and a failed removal.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive;

import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveFileNotExistsException;
import com.valdador.pwfl.workflow.form.documentview.graphapi.onedrive.exception.OneDriveRemoveGrantsException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface OneDriveService {

    void addGrantsToOneDriveFile(String email, Long fileId, List<OneDriveItemGrantDto> grants)
            throws IOException, OneDriveFileNotExistsException, OneDriveAddGrantsException, OneDriveRemoveGrantsException;

    /**
     * Overload taking an addFileMonitor flag; it is a boxed Boolean, so null can be passed.
     */
    void addGrantsToOneDriveFile(String email, Long fileId, List<OneDriveItemGrantDto> grants, Boolean addFileMonitor)
            throws IOException, OneDriveFileNotExistsException, OneDriveAddGrantsException, OneDriveRemoveGrantsException;

    void removeGrantsFromOneDriveFile(Long fileId)
            throws OneDriveFileNotExistsException, OneDriveRemoveGrantsException;

    /**
     * Like the Drive counterpart, formatCode is a plain String, the result is a Long and any
     * Exception may escape.
     */
    Long updateFileContentFromOneDrive(String userId, Long fileId, String fileName, String formatCode) throws Exception;

    void changeFileOnOneDrive(Long fileHash) throws IOException;

    /**
     * The caller states through fileExistsOnOneDrive whether a remote copy is there.
     */
    void deleteFileFromOneDrive(Long fileHash, boolean fileExistsOnOneDrive) throws OneDriveFileNotExistsException;

    /**
     * Returns the content in the requested enum format; the caller owns the returned stream and
     * should close it.
     */
    InputStream getOneDriveFileContent(Long fileId, OneDriveItemContentFormat formatCode) throws IOException;

}
