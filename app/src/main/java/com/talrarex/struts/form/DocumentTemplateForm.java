package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A document template of a process definition: its name and the path of its file.
 */
@Getter
@Setter
public class DocumentTemplateForm extends ActionForm {

	private String processId;
	private String templateName;
	private String templatePath;
}
