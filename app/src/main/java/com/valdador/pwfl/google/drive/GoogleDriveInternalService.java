package com.valdador.pwfl.google.drive;

import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.form.documentview.google.drive.GoogleDriveFileGrantDto;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveAddGrantsException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveFileDoesNotExistException;
import com.valdador.pwfl.workflow.form.documentview.google.drive.exception.GoogleDriveRemoveGrantsException;

import java.io.IOException;
import java.util.List;

/**
 * Google Drive as the document views use it: a file of the archive is put on Drive for the users
 * granted to it, and what they changed there comes back as a new version.
 */
public interface GoogleDriveInternalService {

	void addGrantsToGoogleDriveFile(WfFile file, List<GoogleDriveFileGrantDto> grants)
			throws IOException, GoogleDriveRemoveGrantsException, GoogleDriveAddGrantsException,
			GoogleDriveFileDoesNotExistException;

	void removeGrantsFromGoogleDriveFile(WfFile file)
			throws GoogleDriveRemoveGrantsException, GoogleDriveFileDoesNotExistException;

	/**
	 * Stores the content the file has on Drive as its new version and answers that version's file
	 * id.
	 */
	Long updateFileContentFromGoogleDrive(WfFile file, String processId, String activityId, String userName)
			throws Exception;

	void deleteFileFromGoogleDrive(WfFile file) throws IOException;

	String generateGoogleDriveFileLink(WfFile file) throws IOException;

	/**
	 * Keeps the refresh token a configuration's OAuth2 sign-in gave, with the configuration (the program's own data,
	 * whatever Drive is behind this seam).
	 */
	default void saveRefreshToken(String refreshToken, String googleApiAuthId) throws Exception {
		SpringContext.getBean(GoogleApiAuthenticationService.class).saveRefreshToken(refreshToken, googleApiAuthId);
	}

}
