/*
 * Fills the Adding Domain form with default directory attribute names for each user field, then
 * forwards to that page. No session check is made.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.DomainForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingDomianAction extends Action{
	

	public ActionForward execute (ActionMapping mapping, ActionForm form,
		  HttpServletRequest request, HttpServletResponse response)
	{

		DomainForm domainForm = (DomainForm) form;
		
		//ustawiamy domyslne wartosci na stronie Adding Domain
		domainForm.setUsernameMapping("sAMAccountName");
		// These are standard directory attribute names: first name, last name, e-mail, group
		// members and group membership. The user number is read from the office-name attribute.
		domainForm.setFirstnameMapping("givenname");
		domainForm.setLastnameMapping("sn");
		domainForm.setEmailMapping("mail");
		domainForm.setMemberMapping("member");
		domainForm.setMemberOfMapping("memberOf");
		domainForm.setNumberMapping("physicalDeliveryOfficeName");
		
		return mapping.findForward("showAddingDomain");	
	}
}
