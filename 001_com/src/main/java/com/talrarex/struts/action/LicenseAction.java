/*
 * Chooses between the license tab and the license error page, and for the error page supplies the
 * text to display.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseData;
import com.valdador.pwfl.license.LicenseVerificator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LicenseAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Any isTab value, even an empty one, opens the license tab and skips the license lookup
		// entirely.
		String isTab = request.getParameter("isTab");
		if(isTab!=null){
			return mapping.findForward("showLicense");
		}
		// On the error path, text recorded during license validation takes priority over a fresh
		// login check.
		LicenseData ld = LicenseAccessor.getInstance();
		String errorText = ld.getErrorText(); //get the text detected when the license was validated
		if(StringUtils.isEmpty(errorText)) errorText=LicenseVerificator.validateOnLogin(); //if nothing else, string that was set on login
		
		request.setAttribute("errorText", errorText);	
		return mapping.findForward("showLicenseError");
	}
	
	
}
