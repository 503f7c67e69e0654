/*
 * A button component whose type string is fixed to hidecommentbutton.
 */
package com.valdador.pwfl.form.component.comments;

import com.valdador.pwfl.form.component.button.Button;

public class HideCommentButton extends Button {

	public HideCommentButton() {
		super("hidecommentbutton");
	}

}
