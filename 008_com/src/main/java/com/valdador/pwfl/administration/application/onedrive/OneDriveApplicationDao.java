/*
 * Persistence operations for OneDrive application entities, keyed by their string id.
 */
package com.valdador.pwfl.administration.application.onedrive;

import com.valdador.pwfl.support.EditableDao;

public interface OneDriveApplicationDao extends EditableDao<OneDriveApplication, String> {
}
