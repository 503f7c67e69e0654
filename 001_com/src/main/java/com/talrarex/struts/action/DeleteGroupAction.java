/*
 * Deletes a group for an admin and removes what refers to it: its rights, its calendar shares, the
 * report and search-view protections granted to it, and its notification recipient entries.
 * Whatever the outcome, it then loads the admin's page size and the refreshed group list and
 * forwards to the group list page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.util.Authorization;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteGroupAction extends Action{
	
	public static Logger log = Logger.getLogger(DeleteGroupAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{

		log.debug("******************************DeleteGroupAction********************");
		HttpSession session = request.getSession(false);
		if (session == null) {
			// A missing session goes to disconnect; a session whose user fails the admin check
			// goes to welcome.
			return mapping.findForward("disconnect");
		}
		
		String userName = (String) session.getAttribute("username");
		if (!Authorization.checkIsUserAdmin(userName)) {
			return mapping.findForward("welcome");
		}

		I18N oMessage = new I18N(request);

		DBManagement dbm = new DBManagement();

		// The "groupId" parameter carries the group name, and that name is what each cleanup step
		// below receives.
		String sGroupName = request.getParameter("groupId");
		
		UserService us = ServiceFactory.getUserService();				
			
				
		
		log.debug("Name:" + sGroupName);
		// The name is decoded after it is logged, so the debug line shows the raw parameter.
		sGroupName = Tools.decodeJavaUTF8String(sGroupName);
		try {

			// The steps run in order and stop at the first exception; the catch block does not
			// undo steps that already completed.
			us.deleteGroup(sGroupName);
			
			//usuwanie wszystkich uprawnien plus do grupy
			Authorization.deleteRight("System", sGroupName, true);
			
			//usuwanie grupy z kalendarzy udostepnionych
			dbm.deleteUserCalendarShareByShareUserId(sGroupName);
			
			//usuwanie uprawnien do raportow udostepnionych grupie
			dbm.deleteReportProtectionByShareUserId(sGroupName, true);
			
			//usuwanie uprawnien do widokow udostepnionych grupie
			dbm.deleteUserSearchViewProtectionByShareUserId(sGroupName, true);
			
			//usuwanie powiadomien dla grupy
			dbm.deleteNotificationRecipientById("group",sGroupName);
			request.setAttribute("message", oMessage
					.getString("Pomyslnie_usunieto_grupe"));
			request.setAttribute("messageType", "success");
			log.debug("Delete OK");
		} catch (Exception e) {
			// The user sees only a generic error; the exception itself goes to the debug log.
			request.setAttribute(
					"message",
							oMessage
									.getString("Wystapil_blad_podczas_usuwania_grupy"));
			request.setAttribute("messageType", "error");
			log.debug("Group does not exist",e);
		}
		
		// pobieranie informacji o ilosci wyswietlanych elementow na liscie
		UserSettingsService uss = ServiceFactory.getUserSettingsService();				
		
		// The page size is read for the logged-in admin, not for the deleted group.
		int pageSize = uss.getUserPageSize(userName);
		request.setAttribute("pageSize", pageSize);
		
		GroupAdminAction groupAdminAction = new GroupAdminAction();
		
		List<GroupInfo> alGroupList = groupAdminAction.GetGroupList(request);
		request.setAttribute("groupsInfo", alGroupList);
		// auditSuccess is set whichever branch ran above.
		request.setAttribute("auditSuccess", true);
		
		return mapping.findForward("showNewGroups");

	}

}
