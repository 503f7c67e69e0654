package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * Whom something is shared with: a user's or a group's name, isGroup "true" for a group.
 */
@Getter
@Setter
public class ShareForm extends ActionForm {

	private String userName;
	private String isGroup;
}
