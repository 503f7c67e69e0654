package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.UseDocumentTemplateButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface UseDocumentTemplateButtonBuilder. */
public interface UseDocumentTemplateButtonBuilder {

	/**
	 * Creates the button.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the use document template button
	 */
	public UseDocumentTemplateButton build(ActivityInfo activityInfo);

}
