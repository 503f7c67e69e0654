/*
 * Removes the system rights of a user or group for an admin, then rebuilds the flat system-rights
 * list and shows its page with a success message. With deletePartialRights true, deleteRight is
 * called for "system" with no exclusions, and the conditional document-class protections of that
 * user or group are deleted too. Otherwise getExcludedRights first reads which archive and
 * workflow-process rights are held, and those names plus their parent nodes are passed to
 * deleteRight as exclusions. The request also receives three system-property flags that control
 * which optional rights the page shows.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.i18n.MessageHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Usuwa uprawnienia systemowe danego usera/grupy
 */
public class DeleteFlatSystemProtectionAction extends Action {

	private static Logger log = Logger.getLogger(DeleteFlatSystemProtectionAction.class);	
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session = request.getSession(false);
		// A missing session and a non-admin user both go to the welcome forward.
		if (session == null || !Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
			return mapping.findForward("welcome");
		}

		//check if we want to delete partial rights
		String sDeletePartialRights = request.getParameter("deletePartialRights");
		// A blank or missing parameter means false; otherwise only "true", in any letter case,
		// turns this branch on.
		boolean deletePartialRights = StringUtils.isBlank(sDeletePartialRights) ? false : Boolean.valueOf(sDeletePartialRights);
		
		String userId = request.getParameter("userId");
		// The decoded id, not the raw parameter, is used by every call that follows.
		userId = Tools.decodeJavaUTF8String(userId);
		
		String isGroup = request.getParameter("isGroup");
		// Like Boolean.valueOf, new Boolean(String) gives false for null or any text other than
		// "true".
		boolean bGroup = new Boolean(isGroup);

		if(deletePartialRights == true) {
			//delete all rights for user or group
			Authorization.deleteRight("system",userId,bGroup);
			//delete partial right in conditional document doc class protections
			DBManagement dbManagement = new DBManagement(request);
			dbManagement.deleteDocClassConditionProtection(userId, bGroup);
		} else {
			//downgrade rights to reach minimal configuration
			String[] excludedRights = getExcludedRights(userId, bGroup);			
			Authorization.deleteRight("system", userId, bGroup, excludedRights);
		}

		RightsAdminAction rightsAdminAction = new RightsAdminAction();
		// The list is built after the deletion, so the page shows the new state.
		ArrayList alSystemProtection = rightsAdminAction.GetFlatSystemRightList();
		
		Boolean showViewRights = SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT);
		request.setAttribute("showViewRights", showViewRights);
		
		Boolean showUserAccountRights = SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT);
		request.setAttribute("showUserAccountRights", showUserAccountRights);
		
		Boolean showCalendarRight = SystemProperties.getBoolean(DefinedSystemParameter.SHOW_CALENDAR_CART);
		request.setAttribute("showCalendarRight", showCalendarRight);
		
		// These success attributes are set only if no exception escaped earlier; an SQLException
		// in getExcludedRights surfaces as a RuntimeException before this point.
		request.setAttribute("message", MessageHelper.getMessage("Uprawnienie_zostalo_usuniete"));
		request.setAttribute("messageType","success");
		request.setAttribute("alSystemProtection",alSystemProtection);
		request.setAttribute("auditSuccess", true);
		return mapping.findForward("showFlatSystemProtection");
	}
	
	/**
	 * Checks six rights on one connection and returns the right names to keep. A right counts as
	 * held only when checkRight returns exactly 1. If any is held, "system" is kept. A held
	 * archive right adds "system.archive" and its own name with "%". A held process right adds
	 * "system.workflow" and "system.workflow.processes" plus its own name with "%". Example: only
	 * links held gives ["system", "system.archive", "system.archive.links%"]. If none is held, the
	 * array is empty, so nothing is excluded.
	 */
	private String[] getExcludedRights(String resourceName, boolean isGroup) {
		List<String> excludedRights = new ArrayList<String>();
		
		Connection connection = null;
		try {
			connection = DBUtils.connectToDB();
			
			int dcRight = Authorization.checkRight(connection, "system.archive.docclasses", resourceName, isGroup, true);
			int linksRight = Authorization.checkRight(connection, "system.archive.links", resourceName, isGroup, true);
			
			int processesViewRight = Authorization.checkRight(connection, "system.workflow.processes.view", resourceName, isGroup, true);
			int processesCreateRight = Authorization.checkRight(connection, "system.workflow.processes.create", resourceName, isGroup, true);
			int processesDeleteRight = Authorization.checkRight(connection, "system.workflow.processes.delete", resourceName, isGroup, true);
			int processesStatsRight = Authorization.checkRight(connection, "system.workflow.processes.stats", resourceName, isGroup, true);
			
			if ( (1 == dcRight) || (1 == linksRight) ||
				 (1 == processesViewRight) || (1 == processesCreateRight) || (1 == processesDeleteRight) || (1 == processesStatsRight) ) {
				
				excludedRights.add("system");
				
				if ( (1 == dcRight) || (1 == linksRight) ) {
					excludedRights.add("system.archive");
					if (1 == dcRight) {
						excludedRights.add("system.archive.docclasses%");
					}
					if (1 == linksRight) {
						excludedRights.add("system.archive.links%");
					}
				}
				
				if ( (1 == processesViewRight) || (1 == processesCreateRight) || (1 == processesDeleteRight) || (1 == processesStatsRight) ) {
					excludedRights.add("system.workflow");
					excludedRights.add("system.workflow.processes");
				
					if (1 == processesViewRight) {
						excludedRights.add("system.workflow.processes.view%");
					}
					if (1 == processesCreateRight) {
						excludedRights.add("system.workflow.processes.create%");
					}
					if (1 == processesDeleteRight) {
						excludedRights.add("system.workflow.processes.delete%");
					}
					if (1 == processesStatsRight) {
						excludedRights.add("system.workflow.processes.stats%");
					}
				}
			}

		} catch (SQLException e) {
			// The SQLException is logged and rethrown unchecked; the finally block then closes the
			// connection on both the success and the failure path.
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			DBUtils.closeConnection(connection);	
		}
		
		//save the rights except minimal rights
		return excludedRights.toArray(new String[excludedRights.size()]);
	}
}
