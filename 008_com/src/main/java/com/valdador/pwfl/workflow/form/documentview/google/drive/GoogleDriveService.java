/*
 * Contract for sharing, refreshing and deleting a document kept on Google Drive, keyed by an
 * internal Long file id. The grant methods declare this package's checked exceptions, so callers
 * can tell a missing file apart from a failed grant change.
 */
package com.valdador.pwfl.workflow.form.documentview.google.drive;

import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveFileDoesNotExistException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveRemoveGrantsException;

import java.io.IOException;
import java.util.List;

public interface GoogleDriveService {

    /**
     * Also declares GoogleDriveRemoveGrantsException, so an implementation may clear existing
     * permissions before adding the listed ones.
     */
    void addGrantsToGoogleDriveFile(String email, Long fileId, List<GoogleDriveFileGrantDto> grants)
            throws IOException, GoogleDriveRemoveGrantsException, GoogleDriveAddGrantsException, GoogleDriveFileDoesNotExistException;

    void removeGrantsFromGoogleDriveFile(Long fileId)
            throws GoogleDriveRemoveGrantsException, GoogleDriveFileDoesNotExistException;

    /**
     * formatCode is a plain String rather than GoogleDriveFileContentFormat, and any Exception may
     * escape.
     */
    Long updateFileContentFromGoogleDrive(String userId, Long fileId, String fileName, String formatCode) throws Exception;

    /**
     * Declares only IOException, so a missing file is not reported through
     * GoogleDriveFileDoesNotExistException here.
     */
    void deleteFileFromGoogleDrive(Long fileId) throws IOException;

}
