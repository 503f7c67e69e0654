package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The user or group (isGroup "true"/"false") a calendar or a search view is shared with.
 */
@Getter
@Setter
public class UserCalendarShareForm extends ActionForm {

	private String userName;
	private String isGroup;
}
