package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A document whose index values are changed: its class, its id and its values (index id=value pairs).
 */
@Getter
@Setter
public class DocumentForm extends ActionForm {

	private String docclassId;
	private String documentId;
	private String values;
}
