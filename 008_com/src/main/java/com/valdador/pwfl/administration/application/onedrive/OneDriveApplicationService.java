/*
 * Service contract for OneDrive applications that adds two operations to the inherited editing
 * ones: a default-configuration lookup over any number of ids, and a connection test that reports
 * its messages.
 */
package com.valdador.pwfl.administration.application.onedrive;

import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

public interface OneDriveApplicationService extends EditableService<OneDriveApplication, String> {

    Optional<OneDriveApplication> findDefaultConfiguration(final String... ids);

    OneDriveApplicationConnectionResult testApplication(OneDriveApplication application);

}
