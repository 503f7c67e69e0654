package com.talrarex.database.documentViews;

import com.valdador.pwfl.archive.WfFile;

import lombok.Getter;
import lombok.Setter;

/**
 * A file a document view shows, whether a view is defined for the user, and whether it may open
 * in Office 365 or Google Docs.
 */
@Getter
@Setter
public class WfFileWithDocumentViewInfo {

	private final WfFile wfFile;
	private final boolean documentViewDefinedForUser;
	private boolean allowDisplayByOffice365;
	private boolean allowDisplayByGoogleDocs;

	public WfFileWithDocumentViewInfo(WfFile wfFile, boolean documentViewDefinedForUser) {
		this.wfFile = wfFile;
		this.documentViewDefinedForUser = documentViewDefinedForUser;
	}

}
