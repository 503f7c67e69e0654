package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A document class given to a process definition.
 */
@Getter
@Setter
public class ProcessDocumentClassForm extends ActionForm {

	private String processDefId;
	private String docclassId;
}
