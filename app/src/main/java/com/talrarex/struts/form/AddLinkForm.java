package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A link (a set of documents of several classes) as the administrator adds or changes it.
 */
@Getter
@Setter
public class AddLinkForm extends ActionForm {

	private String linkId;
	private String linkName;
	private String linkDescr;
}
