/*
 * Revokes a user's or a group's right to a single plugin, then redisplays that plugin's rights
 * list. It mirrors the add action: the session and admin check, the same request parameters, and
 * the same right path built from the plugin id. It then refreshes the list through
 * PluginConfigurationAction.getResourcesForPlugin and returns a success message.
 */
package com.talrarex.struts.action.plugins;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletePluginRightAction extends Action{
	/**
	 * Names of the request parameters that give the resource and whether it is a group; execute
	 * reads parameters with the same names.
	 */
	public static final String RESOURCE_PARAMETER_NAME = "resource";
	public static final String GROUP_PARAMETER_NAME = "group";
	
    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Without a session or a username attribute the request goes to "welcome"; a logged-in
		// non-admin is sent there too, before anything is deleted.
		HttpSession session = request.getSession(false);
		String username = (null != session) ? (String) session.getAttribute("username") : null;
		if (null != session && null != username) {

			if (!Authorization.checkIsUserAdmin(username)) {
				return mapping.findForward("welcome");
			}
			
			String pluginId = request.getParameter("pluginId");

			String resourceId = request.getParameter("resource");
			// Only "true", in any letter case, marks the resource as a group; a missing or other
			// value means a user.
			boolean isResourceAGroup = Boolean.parseBoolean(request.getParameter("group"));
			
			// The resource and the group flag must match how the right was added, since they
			// select which entry is removed.
			Authorization.deleteRight(RightTreeBuilder.builder().system().plugins().custom(pluginId).build(), resourceId, isResourceAGroup);
			
			// The rights are read back after the delete, so the returned table no longer holds the
			// removed entry.
			PluginConfigurationAction pluginConfigurationAction = new PluginConfigurationAction();
			List<PluginConfigurationAction.PluginRight> rights = pluginConfigurationAction.getResourcesForPlugin(pluginId);
			
			request.setAttribute("pluginRights", rights);
			request.setAttribute("auditSuccess", true);
			request.setAttribute("message",  MessageHelper.getMessage("Uprawnienie_zostalo_usuniete"));
			request.setAttribute("messageType", "success");
			return mapping.findForward("showPluginRights");
		}
		return mapping.findForward("welcome");
	}
}
