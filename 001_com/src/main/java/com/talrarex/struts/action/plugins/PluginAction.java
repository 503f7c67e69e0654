/*
 * Opens one plugin for a user who holds the right to it. The plugin id from the request is looked
 * up; if it is found and Authorization.checkRight on that plugin's right path returns 0, the path
 * of its entry page is built and put in the request as plugin_link. The fullScreen parameter then
 * picks the view. An unknown plugin, a failed right check or a missing session sends the request
 * to "welcome".
 */
package com.talrarex.struts.action.plugins;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.plugin.PluginConfiguration;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.persistence.plugins.PluginConfigurationDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PluginAction extends Action{
    /**
     * Request attribute under which the built entry-page path is handed to the view.
     */
    public static final String PLUGIN_LINK_PARAMETER_NAME = "plugin_link";
    public static final String PLUGIN_ID_PARAMETER_NAME = "plugin_id";
    
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false); 
		if (session == null) {
			return mapping.findForward("welcome");
		}
		
	        // A missing username is not rejected here; null is passed on to the right check as it
	        // is.
	        String userName = (String) session.getAttribute("username");
	        
	        PluginConfiguration pluginConfiguration = PluginConfigurationDAO.getPlugin(request.getParameter("plugin_id"));
	         
	        
	        // rightLevel stays null when no plugin matches, and the && below then stops before
	        // checkRight is called.
	        String rightLevel = pluginConfiguration != null ? RightTreeBuilder.builder().system().plugins().custom(pluginConfiguration.getId()).build() : null;
		     if(pluginConfiguration != null && 0 == Authorization.checkRight(rightLevel, userName, false, false)){
                // For id "abc" and entry file "index.html", the result is
                // "/plugins/abc/index.html".
                StringBuilder pluginLink = new StringBuilder("/");
                pluginLink.append("plugins");
                pluginLink.append("/");
                pluginLink.append(pluginConfiguration.getId());
                pluginLink.append("/");
                pluginLink.append(pluginConfiguration.getEntryFileName());
                
                request.setAttribute(PLUGIN_LINK_PARAMETER_NAME, pluginLink.toString());

                // Boolean.valueOf is true only for "true" in any letter case, so a missing
                // parameter opens the normal, non-full-screen view.
                boolean fullScreen = Boolean.valueOf(request.getParameter("fullScreen"));
                if(fullScreen){
                		return mapping.findForward("showPluginFullScreen");
                }
	                return mapping.findForward("showPlugin");
	        }
	        
	        return mapping.findForward("welcome");
	}
}
