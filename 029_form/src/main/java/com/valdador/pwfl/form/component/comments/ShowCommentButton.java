/*
 * A button component whose type string is fixed to showcommentbutton.
 */
package com.valdador.pwfl.form.component.comments;

import com.valdador.pwfl.form.component.button.Button;

public class ShowCommentButton extends Button {

	public ShowCommentButton() {
		super("showcommentbutton");
	}

}
