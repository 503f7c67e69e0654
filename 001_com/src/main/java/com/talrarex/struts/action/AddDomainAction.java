/*
 * Creates a domain server record from a DomainForm for a user whose system admin right check
 * returns 0. It rejects a name that already exists and requires validateSelectedFields to pass. It
 * then copies server settings and attribute mappings into a DomainTable and saves it, recording
 * the new id for audit. After the checks, every outcome sets a message and type, reloads all
 * domains and forwards to showNewDomains.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.DomainForm;
import com.talrarex.util.Authorization;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddDomainAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		I18N oMessage = new I18N(request);
		
		HttpSession session = request.getSession(false);
		if (session == null)
		{
			return mapping.findForward("disconnect");
		}
		String userName = (String)session.getAttribute("username");
		
		// ----- establish user rights ----- //
        int rights = Authorization.checkRight(
                RightTreeBuilder.builder().system().admin().build(), 
                userName, false, false);
        
        if (rights != 0) {
        	return mapping.findForward("welcome");
        }
		
		if (session == null || session.getAttribute("username") == null)
		{
			return mapping.findForward("disconnect");
		}
		
		String message="";
		String messageType = "";
		DBManagement dbm = new DBManagement();
		
		try
		{
		
			DomainForm domainForm = (DomainForm)form;
			
			// The name is looked up before field validation, so a duplicate name is reported even
			// when other fields are invalid.
			DomainTable existingDomain = dbm.getDomainByName(domainForm.getDomainName());
			
			if(existingDomain!=null)
			{
				message = oMessage.getString("Serwer_domenowy_z_podana_nazwa_juz_istnieje");
				messageType = "error";
			}
			else if (domainForm.validateSelectedFields())
			{	
				// If converting the port to Long throws, the catch below turns it into the generic
				// error message.
				DomainTable domainTable = new DomainTable(
						domainForm.getDomainName(), 
						domainForm.getDomainServer(), 
						new Long(domainForm.getDomainServerPort()), 
						domainForm.getDomainUser(),
						domainForm.getDomainUserPassword(),
						domainForm.getDomainBaseSearch(),
						domainForm.getUsernameTemplate(),
						domainForm.getDomainSpnego()
						);
				domainTable.setUsernameMapping(domainForm.getUsernameMapping());
				domainTable.setFirstnameMapping(domainForm.getFirstnameMapping());
				domainTable.setLastnameMapping(domainForm.getLastnameMapping());
				domainTable.setEmailMapping(domainForm.getEmailMapping());
				domainTable.setMemberMapping(domainForm.getMemberMapping());
				domainTable.setMemberOfMapping(domainForm.getMemberOfMapping());
				domainTable.setUserAttributeMapping(domainForm.getUserAttributeMapping());
				domainTable.setGroupAttributeMapping(domainForm.getGroupAttributeMapping());
				domainTable.setNumberMapping(domainForm.getNumberMapping());
				domainTable.setLdapOverSsl(domainForm.getLdapOverSsl());
				domainTable.setStartTLS(domainForm.getStartTLS());
	            // The returned id feeds the audit parameter; for example, id 42 gives
	            // "domainId=42".
	            long lId = dbm.addDomain(domainTable);
					
				message = oMessage.getString("Dodano_serwer_domenowy");
				messageType = "success";
				
				request.setAttribute("auditSuccess", true);
				request.setAttribute("auditExtraParam", "domainId="+lId);
                // continueAdd is echoed back unchanged, possibly null, for the view.
                request.setAttribute("continueAdd", request.getParameter("continueAdd"));
	            
			}
			else
			{
				message = oMessage.getString("Wystapil_blad_podczas_dodawania_serwera_domenowego");
				messageType = "error";
			}
		}
		catch (Exception e)
		{
			message = oMessage.getString("Wystapil_blad_podczas_dodawania_serwera_domenowego");
			messageType = "error";
		}
		request.setAttribute("message", message);
		request.setAttribute("messageType", messageType);
		
		// This call is outside the try, so an exception here leaves execute, which declares throws
		// Exception.
		ArrayList alDomains = dbm.GetAllDomains();
		request.setAttribute("alDomains", alDomains);
		return mapping.findForward("showNewDomains");
	}
}
