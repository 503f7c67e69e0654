package com.valdador.pwfl.form.component.button;

import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "uploaddocumentsbutton", that the form script handles.
 */
@Getter
@Setter
public class UploadDocumentsButton extends Button {

	private String activityId;
	private String processId;
	private String uploadingMessage;

	public UploadDocumentsButton() {
		super("uploaddocumentsbutton");
	}

	protected UploadDocumentsButton(String xtype) {
		super(xtype);
	}

}
