package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

/**
 * One submitted variable of a form or search: its id, name, type and value, whether it is shown,
 * and whether it belongs to the activity alone.
 */
@Getter
@Setter
public class VariableListForm {

	private String varID;
	private String varName;
	private String varType;
	private String varSubType;
	private String varValue;
	/** The upper bound of a range search (searchMode "range"), varValue being the lower. */
	private String varValue2;
	private String searchMode;
	private String varShow;
	private boolean local;

}
