package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.UploadDocumentsButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

/** The Class UploadDocumentsButtonBuilderImpl. */
@Builder("uploadDocumentsButtonBuilder")
public class UploadDocumentsButtonBuilderImpl implements UploadDocumentsButtonBuilder {

	/** The form translator. */
	@Autowired
	private FormTranslator formTranslator;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UploadDocumentsButton build(ActivityInfo activityInfo, boolean multipleFilesUpload) {
		// multipleFilesUpload selects between two key variants for both the label and the progress
		// message, so the two always match.
		UploadDocumentsButton button = new UploadDocumentsButton();

		button.setProcessId(activityInfo.getProcessId());
		button.setActivityId(activityInfo.getActivityId());

		// Both strings are translated at build time for this activity.
		button.setUploadingMessage(buildUploadingMessage(activityInfo, multipleFilesUpload));
		button.setText(buildText(activityInfo, multipleFilesUpload));

		return button;
	}

	/**
	 * Builds the uploading message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @param multipleFilesUpload
	 *            the multiple files upload
	 * @return the string
	 */
	private String buildUploadingMessage(ActivityInfo activityInfo, boolean multipleFilesUpload) {
		if (multipleFilesUpload) {
			return formTranslator.translateMessage(activityInfo, "Trwa_przesylanie_dokumentow");
		}
		return formTranslator.translateMessage(activityInfo, "Trwa_przesylanie_dokumentu");
	}

	/**
	 * Builds the text.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @param multipleFilesUpload
	 *            the multiple files upload
	 * @return the string
	 */
	private String buildText(ActivityInfo activityInfo, boolean multipleFilesUpload) {
		if (multipleFilesUpload) {
			return formTranslator.translateMessage(activityInfo, "Dodaj_dokumenty");
		}
		return formTranslator.translateMessage(activityInfo, "Dodaj_dokument");
	}

}
