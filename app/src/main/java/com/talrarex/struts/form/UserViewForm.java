package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A search view's id, name and description, as its settings page shows and changes them.
 */
@Getter
@Setter
public class UserViewForm extends ActionForm {

	private String userViewId;
	private String userViewName;
	private String userViewDescr;
}
