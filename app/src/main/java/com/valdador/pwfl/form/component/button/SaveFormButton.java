package com.valdador.pwfl.form.component.button;

import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "saveformbutton", that the form script handles.
 */
@Getter
@Setter
public class SaveFormButton extends Button {

	private String actionInProgressMessage;
	private String activityId;
	private String processId;
	private String submitMessage;

	public SaveFormButton() {
		super("saveformbutton");
	}

	protected SaveFormButton(String xtype) {
		super(xtype);
	}

}
