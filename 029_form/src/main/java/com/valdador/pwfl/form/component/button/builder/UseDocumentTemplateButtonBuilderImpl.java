/*
 * Builds a UseDocumentTemplateButton for one activity by copying the process and activity ids from
 * the ActivityInfo and filling the button's text and submit message through the injected
 * FormTranslator. Each build call returns a new button, and the class keeps no state between
 * calls.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.UseDocumentTemplateButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

/** The Class UseDocumentTemplateButtonBuilderImpl. */
@Builder("useDocumentTemplateButtonBuilder")
public class UseDocumentTemplateButtonBuilderImpl implements UseDocumentTemplateButtonBuilder {

	/** The form translator. */
	@Autowired
	private FormTranslator formTranslator;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UseDocumentTemplateButton build(ActivityInfo activityInfo) {
		UseDocumentTemplateButton useDocumentTemplateButton = new UseDocumentTemplateButton();

		// The ids are copied straight from activityInfo and are the button's only link to that
		// activity.
		useDocumentTemplateButton.setProcessId(activityInfo.getProcessId());
		useDocumentTemplateButton.setActivityId(activityInfo.getActivityId());

		// Both strings are looked up with the same activityInfo, so they are translated for the
		// same activity.
		useDocumentTemplateButton.setSubmitMessage(buildSubmitMessage(activityInfo));
		useDocumentTemplateButton.setText(buildText(activityInfo));

		return useDocumentTemplateButton;
	}

	/**
	 * Builds the submit message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildSubmitMessage(ActivityInfo activityInfo) {
		// The message key is fixed, so only activityInfo changes the result.
		return formTranslator.translateMessage(activityInfo, "Trwa_generowanie_dokumentu_z_szablonu");
	}

	/**
	 * Builds the text.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Uzyj_szablonu_dokumentow");
	}

}
