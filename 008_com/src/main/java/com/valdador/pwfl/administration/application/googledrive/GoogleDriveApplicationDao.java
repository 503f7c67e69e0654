/*
 * Data access contract for GoogleDriveApplication entities, typed through EditableDao with String
 * keys.
 */
package com.valdador.pwfl.administration.application.googledrive;

import com.valdador.pwfl.support.EditableDao;

public interface GoogleDriveApplicationDao extends EditableDao<GoogleDriveApplication, String> {
}
