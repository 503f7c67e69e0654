package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.UploadDocumentsButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface UploadDocumentsButtonBuilder. */
public interface UploadDocumentsButtonBuilder {

	/**
	 * Creates the button.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @param multipleFilesUpload
	 *            the multiple files upload
	 * @return the upload documents button
	 */
	public UploadDocumentsButton build(ActivityInfo activityInfo, boolean multipleFilesUpload);

}
