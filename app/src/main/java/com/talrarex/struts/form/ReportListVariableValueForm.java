package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

/**
 * The values of a Jasper report's list parameters as the form sends them: the parameters' ids,
 * the values and what is shown for them, each a list separated by ";".
 */
@Getter
@Setter
public class ReportListVariableValueForm {

	private String parameterId;
	private String listValueId;
	private String listValueDisplay;
}
