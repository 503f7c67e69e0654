package com.valdador.pwfl.form.component.button;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "barcodeprintbutton", that the form script handles.
 */
@Getter
@Setter
public class BarcodePrintButton extends Button {

	private String actionName;
	private String incorrectLabelPathErrorMessage;
	private String labelPath;
	private List<String> sources;

	public BarcodePrintButton() {
		super("barcodeprintbutton");
	}

	protected BarcodePrintButton(String xtype) {
		super(xtype);
	}

}
