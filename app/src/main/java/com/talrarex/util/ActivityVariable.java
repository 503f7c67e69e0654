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
}
