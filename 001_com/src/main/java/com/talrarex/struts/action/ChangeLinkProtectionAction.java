/*
 * Replaces the right that one user or group holds on a link. Only a logged-in administrator gets
 * through. Then, for a non-empty linkId request parameter, the principal's existing right on the
 * link is deleted and rights are re-added according to the chosen level. The link's current rights
 * list is then rebuilt by LinkProtectionAction for the showNewLinkProtections view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeLinkProtectionAction extends Action 
{
	public static Logger log = Logger.getLogger(ChangeLinkProtectionAction.class);
	/**
	 * Metoda execute klasy ChangeLinkProtectionAction
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{										    
		log.info("******************************ChangeDocClassProtectionAction********************");
		HttpSession session = request.getSession(false);	
		// Without a session or username the user goes to disconnect, while a logged-in
		// non-administrator goes to welcome.
		if(session==null || session.getAttribute("username")==null)
		{
			return mapping.findForward("disconnect");
		}
		if(!Authorization.checkIsUserAdmin((String) session.getAttribute("username")))
		{
			return mapping.findForward("welcome");
		}
		
		ProtectionForm protectionForm = (ProtectionForm) form;
		String linkId = request.getParameter("linkId");
		
		// A missing or empty linkId skips all changes and forwards with no rights list and no
		// auditSuccess attribute.
		if(linkId!=null)
		{
			if(linkId.compareToIgnoreCase("")!=0)
			{
				String userId = protectionForm.getUserName();
				String isGroup = protectionForm.getIsGroup();
				// new Boolean(String) is true only for "true" in any letter case; null or any
				// other text gives false, so the name is passed as a user rather than a group.
				boolean bGroup = new Boolean(isGroup);
				//usuniecie uprawnien
				Authorization.deleteRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).build(), userId, bGroup);
						
				//ponowne dodanie poprawnych uprawnien
				if(protectionForm.getRightLevel().compareTo("read")==0)
				{	
					// Levels are cumulative: "read" adds read; "modify" adds modify and read;
					// "delete" adds delete, modify and read. Any other level adds nothing, so the
					// principal is left with no right on the link after the deletion above.
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).custom(protectionForm.getRightLevel()).build(), protectionForm.getUserName(), bGroup, true);	
				}				
				if(protectionForm.getRightLevel().compareTo("modify")==0)
				{	
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).custom(protectionForm.getRightLevel()).build(), protectionForm.getUserName(), bGroup, true);	
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).read().build(), protectionForm.getUserName(), bGroup, true);
				}		
				if(protectionForm.getRightLevel().compareTo("delete")==0)
				{	
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).custom(protectionForm.getRightLevel()).build(), protectionForm.getUserName(), bGroup, true);	
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).modify().build(), protectionForm.getUserName(), bGroup, true);
					Authorization.AddRight(RightTreeBuilder.builder().system().archive().links().custom(linkId).read().build(), protectionForm.getUserName(), bGroup, true);
				}		
					
				LinkProtectionAction linkProtectionAction = new LinkProtectionAction();
				// The list is read after the changes so it shows the new rights, and auditSuccess
				// is set to true whenever this branch runs.
				ArrayList alLinkProtection =  linkProtectionAction.GetUserRightList(linkId);
				request.setAttribute("alLinkProtection", alLinkProtection);
				request.setAttribute("auditSuccess", true);
			}
		}							
		return mapping.findForward("showNewLinkProtections");		
	}
}
