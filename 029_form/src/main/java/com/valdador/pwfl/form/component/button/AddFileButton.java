/*
 * Button of type addfilebutton that carries a document class id, an action name and a window, all
 * with Lombok accessors.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.component.window.Window;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddFileButton extends Button {
	
	private Long documentClassId;
	private String actionName;
	private Window addFileWindow;
	
	public AddFileButton() {
		super("addfilebutton");
	}
}
