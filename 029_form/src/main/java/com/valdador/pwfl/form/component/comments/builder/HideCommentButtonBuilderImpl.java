/*
 * Builds a hide-comment button whose only configured property is its label, obtained by passing
 * the fixed message "Zamknij" and the activity information to the injected FormTranslator.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.HideCommentButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("hideCommentButtonBuilder")
public class HideCommentButtonBuilderImpl implements HideCommentButtonBuilder {

	/**
	 * The translator is field-injected by Spring, so the builder must come from the container; one
	 * made with new leaves this null and build throws.
	 */
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public HideCommentButton build(ActivityInfo activityInfo) {
		HideCommentButton button = new HideCommentButton();
		button.setText(buildText(activityInfo));
		return button;
	}

	private String buildText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Zamknij");
	}

}
