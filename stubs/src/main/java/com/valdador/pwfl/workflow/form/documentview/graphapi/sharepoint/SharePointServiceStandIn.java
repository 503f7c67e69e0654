/*
 * Stand-in for SharePoint behind Microsoft Graph (a server this program cannot reach), at the seam
 * the code already has, SharePointService. The program calls only generateShortLivePreviewLink
 * (the form's document preview), and there is no SharePoint to link a file to: the preview answers
 * that it is unavailable. The members nothing calls are not served.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SharePointServiceStandIn implements SharePointService {

	@Override
	public String generateShortLivePreviewLink(String path) {
		throw new IllegalStateException("No SharePoint server to link " + path + " to");
	}

	@Override
	public List<SharePointFile> getFilesFromDirectory(String directory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointDirectory getDirectoryStructure(String directory, boolean isLiteVersion) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointDirectory getDirectoryStructureFromRoot(String directory, boolean isLiteVersion) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointDirectory getDirectoryStructureOrphans(String path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointFileContent getFile(String sharepointFilePath, SharePointFileType fileType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointUploadResult uploadFilesToDirectory(List<Long> docId, String sharePointDirectory, String fileVersion) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointUploadResult uploadFilesToDirectory(List<Long> docId, String sharePointDirectory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SharePointFile updateFileInSharePoint(String sharePointFile, Long docId) {
		throw new UnsupportedOperationException();
	}
}
