package com.talrarex.util;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An element of a process definition as the screens list it: a variable (id, name, type) or an
 * activity (id, name, description, performer), with the process definition it belongs to.
 */
@Getter
@Setter
@NoArgsConstructor
public class ActivityVariable {

	private String sId;
	private String sName;
	private String sType;
	private boolean bShow;
	private String procDefId;
	private String sDescription;
	private String sPerformer;

	public ActivityVariable(String sId, String sName, String sType, boolean bShow) {
		this.sId = sId;
		this.sName = sName;
		this.sType = sType;
		this.bShow = bShow;
	}

	/** The variable's id, as the search views name their fields. */
	public String getM_sVariableName() {
		return sId;
	}

	public String getM_sVariableType() {
		return sType;
	}

	/** The XPDL data type's sub type; the variables listed here carry none. */
	public String getM_sSubType() {
		return null;
	}
}
