package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * An action of a document class as the administrator adds or changes it: its name, source (the event),
 * type, the process it starts (or the script's URL), the "index=variable" pairs and whether a new
 * version of a document runs it too.
 */
@Getter
@Setter
public class AddActionForm extends ActionForm {

	private String actionId;
	private String docclassId;
	private String actionName;
	private String actionSource;
	private String actionType;
	private String actionProcess;
	private String actionURL;
	private String values;
	private String invokeForNewVersion;
}
