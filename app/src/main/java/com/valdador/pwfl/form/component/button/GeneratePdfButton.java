/*
 * Settings of the "generatepdfbutton" form button. The public constructor fixes that xtype, and
 * the protected one lets subclasses pass their own.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.form.util.object.AdditionalJsCheck;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "generatepdfbutton", that the form script handles.
 */
@Getter
@Setter
public class GeneratePdfButton extends Button {

	private String templateId;

	private String actionName;
	private String activityId;
	private List<AdditionalJsCheck> additionalJsChecks;
	private Boolean checkForm;
	private String documentClassId;
	private String errorMessage;
	private String pdfGenerationMessage;
	private String processId;

	public GeneratePdfButton() {
		super("generatepdfbutton");
	}

	protected GeneratePdfButton(String xtype) {
		super(xtype);
	}

}
