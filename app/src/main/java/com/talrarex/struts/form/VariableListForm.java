package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

/**
 * One submitted variable of a form or search: its id, name, type and value, whether it is shown,
 * and whether it belongs to the activity alone. The actions of the archive's searches read the fields
 * by their names (line.VarValue), the others through the accessors.
 */
@Getter
@Setter
public class VariableListForm {

	public String VarID;
	public String VarName;
	public String VarType;
	private String varSubType;
	public String VarValue;
	/** The upper bound of a range search (searchMode "range"), varValue being the lower. */
	private String varValue2;
	private String searchMode;
	public String VarShow;
	private boolean local;

}
