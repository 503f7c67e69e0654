/*
 * Grants a user or a group the right to a single plugin, then redisplays that plugin's rights
 * list. Only a logged-in admin gets through; any other request is forwarded to "welcome". After
 * the grant, the list is rebuilt through PluginConfigurationAction.getResourcesForPlugin, so the
 * view shows the stored rights including the new entry.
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

public class AddPluginRightAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getSession(false) never creates a session, so a request with no session or no username
		// attribute falls through to the final welcome forward.
		HttpSession session = request.getSession(false);
		String username = (null != session) ? (String) session.getAttribute("username") : null;
		if (null != session && null != username) {

			if (!Authorization.checkIsUserAdmin(username)) {
				return mapping.findForward("welcome");
			}
			
			String pluginId = request.getParameter("pluginId");

			String resourceId = request.getParameter("resource");
			// parseBoolean gives true only for "true" in any letter case, so a missing group
			// parameter treats the resource as a user.
			boolean isResourceAGroup = Boolean.parseBoolean(request.getParameter("group"));
			
			// The right path is the plugins branch under system, extended by the plugin id, the
			// same path PluginAction checks before opening the plugin.
			Authorization.addRight(RightTreeBuilder.builder().system().plugins().custom(pluginId).build(), resourceId, isResourceAGroup);
			
			// A new instance is created because getResourcesForPlugin is an instance method and
			// PluginRight is an inner class of that action.
			PluginConfigurationAction pluginConfigurationAction = new PluginConfigurationAction();
			List<PluginConfigurationAction.PluginRight> rights = pluginConfigurationAction.getResourcesForPlugin(pluginId);
			
			request.setAttribute("pluginRights", rights);
			request.setAttribute("auditSuccess", true);
			request.setAttribute("message",  MessageHelper.getMessage("Dodano_uprawnienie"));
			request.setAttribute("messageType", "success");
			return mapping.findForward("showPluginRights");
		}
		return mapping.findForward("welcome");
	}
}
