/*
 * Service contract for GoogleDriveApplication entities, adding findDefaultConfiguration, which
 * takes any number of ids and returns an Optional that may be empty.
 */
package com.valdador.pwfl.administration.application.googledrive;

import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

public interface GoogleDriveApplicationService extends EditableService<GoogleDriveApplication, String> {
    Optional<GoogleDriveApplication> findDefaultConfiguration(String... ids);
}
