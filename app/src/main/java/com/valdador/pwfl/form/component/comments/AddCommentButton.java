package com.valdador.pwfl.form.component.comments;

import com.valdador.pwfl.form.component.button.Button;
import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "addcommentbutton", that the form script handles.
 */
@Getter
@Setter
public class AddCommentButton extends Button {

	private String activityId;
	private String processId;

	public AddCommentButton() {
		super("addcommentbutton");
	}

	protected AddCommentButton(String xtype) {
		super(xtype);
	}

}
