/*
 * Builds the add-comment button for one activity. It copies the process and activity ids from
 * ActivityInfo onto the button, and it sets the label through the injected translator. That
 * translator takes the ActivityInfo itself rather than a locale.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.AddCommentButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addCommentButtonBuilder")
public class AddCommentButtonBuilderImpl implements AddCommentButtonBuilder {
	
	@Autowired
	private FormTranslator formTranslator;

	/* (non-Javadoc)
	 * @see com.valdador.pwfl.form.component.comments.builder.AddCommentButtonBuilder#build(com.valdador.pwfl.form.util.object.ActivityInfo)
	 */
	@Override
	public AddCommentButton build(final ActivityInfo activityInfo) {
		AddCommentButton button = new AddCommentButton();
		// The getters of activityInfo are called directly, so a null argument throws a
		// NullPointerException here.
		button.setProcessId(activityInfo.getProcessId());
		button.setActivityId(activityInfo.getActivityId());
		button.setText(buildText(activityInfo));
		return button;
	}
	
	private String buildText(final ActivityInfo activityInfo) {
		// The literal is a message key, and the translator resolves it in the context of this
		// activity.
		return formTranslator.translateMessage(activityInfo, "Dodaj");
	}

}
