package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.button.Button;
import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "usedocumenttemplatebutton", that the form script handles.
 */
@Getter
@Setter
public class UseDocumentTemplateButton extends Button {

	private String activityId;
	private String processId;
	private String submitMessage;

	public UseDocumentTemplateButton() {
		super("usedocumenttemplatebutton");
	}

	protected UseDocumentTemplateButton(String xtype) {
		super(xtype);
	}

}
