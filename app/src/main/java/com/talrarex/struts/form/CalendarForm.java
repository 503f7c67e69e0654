package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The calendar's settings: whose calendar, and which tasks it shows ("on" when chosen): open,
 * closed, deadlines and future ones.
 */
@Getter
@Setter
public class CalendarForm extends ActionForm {

	private String userName;
	private String openTask;
	private String closeTask;
	private String deadline;
	private String futureTask;
}
