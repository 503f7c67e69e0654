/*
 * EditableDao typed to GoogleDriveRefreshToken rows with Long ids.
 */
package com.valdador.pwfl.google.drive;

import com.valdador.pwfl.support.EditableDao;

public interface GoogleDriveRefreshTokenDao extends EditableDao<GoogleDriveRefreshToken, Long> {
}
