/*
 * Holds position, organizational-unit, role, package and process search criteria from a Struts
 * request as plain strings, read and written through Lombok accessors; validation and reset do
 * nothing, and only the role id gets converted.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.springframework.util.StringUtils;

@Getter
@Setter
public class SearchPositionForm extends ActionForm{
	
    private String searchPositionHigherPosition;
    private String searchPositionHigherPositionSymbol;
    private String searchPositionOrganizationalUnit;
    private String searchPositionOrganizationalUnitSymbol;
    private String searchPositionName;
    private String searchPositionSymbol;
    private String searchPositionRoleName;
    private String searchPositionRoleId;
    private String searchPositionUserId;
    
    private String searchOrgUnitName;
    private String searchRoleName;
    
    private String searchPackageName;
    private String searchProcessName;
    private String searchOrgUnitSymbol;
    
    @Override
    public ActionErrors validate(final ActionMapping mapping,final HttpServletRequest request){
    	// Returning null tells Struts there are no errors, so every submission reaches the action
    	// unchecked.
    	return null;
    }
    
    @Override
    public void reset(final ActionMapping mapping,final HttpServletRequest request){
    }

	/**
	 * Null, empty or whitespace-only ids give null and "42" gives 42L, while " 42 " or "4a" pass
	 * the text check but make Long.valueOf throw NumberFormatException.
	 */
	public Long getSearchPositionRoleIdLong() {
		if(!StringUtils.hasText(searchPositionRoleId)) {
			return null;
		}
		return Long.valueOf(searchPositionRoleId);
	}
}
