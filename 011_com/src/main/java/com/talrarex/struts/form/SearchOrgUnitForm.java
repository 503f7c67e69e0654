/*
 * Holds six String search criteria bound by Struts, with Lombok accessors. validate returns null,
 * which Struts treats as no errors, and reset keeps earlier values.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class SearchOrgUnitForm  extends ActionForm{
	private String searchOrgUnitSymbol;
	private String searchOrgUnitDirectorPosition;
	private String searchOrgUnitHigherOrgUnit;
	private String searchOrgUnitName;
	private String searchOrgUnitHigherOrgUnitSymbol;
	private String searchOrgUnitDirectorPositionSymbol;
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		
		return null;	
	}
	public void reset(ActionMapping mapping, HttpServletRequest request){
		
	}


}
