/*
 * Button of type documentactionbutton that carries a button source, an action id and a custom
 * handler, with Lombok accessors.
 */
package com.valdador.pwfl.form.component.button;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DocumentActionButton extends Button {
	
	private String buttonSource;
	private String actionId;
	private String customHandler;
	
	public DocumentActionButton() {
		super("documentactionbutton");
	}
}
