package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A new process: the package of its definition (looked up by the definition when empty) and its
 * description.
 */
@Getter
@Setter
public class CreateProcessForm extends ActionForm {

	private String processPackageId;
	private String processDescr;
}
