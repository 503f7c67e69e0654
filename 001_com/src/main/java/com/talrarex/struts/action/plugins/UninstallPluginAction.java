/*
 * Removes a plugin at an admin's request and shows the refreshed plugin table. PluginManager looks
 * the plugin up and uninstalls it; if either step throws, the error is logged and only the
 * plugin's database record is deleted by id. In both cases the request ends with a success message
 * and the full list from getPlugins, which, unlike in PluginsAction, is not filtered by user
 * rights.
 */
package com.talrarex.struts.action.plugins;

import com.talrarex.util.Authorization;
import com.talrarex.util.plugin.Plugin;
import com.talrarex.util.plugin.PluginManager;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.persistence.plugins.PluginConfigurationDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UninstallPluginAction extends Action {
    private Logger log = Logger.getLogger(UninstallPluginAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	// A missing session or username, or a non-admin user, is sent to "welcome" without any change
	// being made.
	HttpSession session = request.getSession(false);
	String username = null != session ? (String) session.getAttribute("username") : null;
	if (null != session && null != username) {
	    if (!Authorization.checkIsUserAdmin(username)) {
		return mapping.findForward("welcome");
	    }

	    String pluginId = request.getParameter("pluginId");

	    try {
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
		PluginManager.getInstance().uninstall(plugin);
	    } catch (Exception e) {
		log.error(e.getMessage());
		PluginManager.getInstance().deleteFromDB(pluginId);
	    }

	    request.setAttribute("plugins_data", PluginConfigurationDAO.getPlugins(0, 0));
	    request.setAttribute("auditSuccess", true);
	    request.setAttribute("message", MessageHelper.getMessage("Modul_zostal_usuniety"));
	    request.setAttribute("messageType", "success");
	    return mapping.findForward("showPluginsTable");
	}
	return mapping.findForward("welcome");
    }
}
