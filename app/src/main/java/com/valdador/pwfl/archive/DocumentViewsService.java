package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplicationService;
import com.valdador.pwfl.administration.application.onedrive.OneDriveApplicationService;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The settings of document views. A file may open in an external preview (Office 365 through
 * OneDrive, or Google Docs) only when that application has a default configuration.
 */
@Component
public class DocumentViewsService {

	@Autowired(required = false)
	private OneDriveApplicationService oneDriveApplicationService;

	@Autowired(required = false)
	private GoogleDriveApplicationService googleDriveApplicationService;

	public boolean checkAllowExternalPreviewInGlobalDocumentViewsSettings(String processDefId, String activityDefId,
			DocumentViewDto documentView, DocumentViewExternalSource source) {
		switch (source) {
			case ONE_DRIVE:
				return oneDriveApplicationService != null
						&& oneDriveApplicationService.findDefaultConfiguration().isPresent();
			case GOOGLE_DOCS:
				return googleDriveApplicationService != null
						&& googleDriveApplicationService.findDefaultConfiguration().isPresent();
			default:
				return false;
		}
	}

}
